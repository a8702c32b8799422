package app.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

/** Holds a page's AppItem in index; text is the url of that item. */
class PageViewModel : ViewModel() {

    val index = MutableLiveData<AppItem>()
    val text: LiveData<String> = Transformations.map(index) { it.url }
}
