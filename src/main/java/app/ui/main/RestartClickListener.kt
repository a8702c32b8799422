package app.ui.main

import android.view.View
import com.music.lite.ui.main.MainActivity

/** The snackbar's Restart action: installs the downloaded update. */
class RestartClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        MainActivity.getAppUpdateManager(activity).completeUpdate()
    }
}
