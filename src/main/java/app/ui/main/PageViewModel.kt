package app.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

/** Holds a page's AppItem in item; url is the url of that item. */
class PageViewModel : ViewModel() {

    val item = MutableLiveData<AppItem>()
    val url: LiveData<String> = Transformations.map(item) { it.url }
}
