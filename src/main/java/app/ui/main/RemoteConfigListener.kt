/*
 * Handles completion of a Firebase Remote Config fetch and builds the main screen's tabbed pages
 * from it. On success it parses the jingleConfig string into app items, fills a new
 * SectionsPagerAdapter, wires the activity's ViewPager, tabs and overflow button, and hides the
 * progress bar. An empty or unparsable list shows a toast and finishes the activity; a failed
 * fetch goes to MainActivity.showConnectionErrorAndFinish.
 */
package app.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.music.lite.R
import com.music.lite.ui.main.MainActivity
import com.music.lite.ui.main.NoSwipeViewPager
import org.json.JSONException

class RemoteConfigListener(
        private val activity: MainActivity,
        private val remoteConfig: FirebaseRemoteConfig
) : OnCompleteListener<Boolean> {

    override fun onComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            val jingles: String = remoteConfig.getString("jingleConfig")
            // A JSONException becomes an empty list, so malformed config ends in the same
            // toast-and-finish branch as an empty one.
            val models: List<AppItem>? = try { MainActivity.parseApps(activity, jingles) } catch (e: JSONException) { emptyList() }
            if(models!!.size > 0) {
                val firstAppName = models[0].name
                activity.subTitleView.text = firstAppName

                // Create the adapter that will return a fragment for each section of the activity.
                activity.sectionsPagerAdapter = SectionsPagerAdapter(activity.supportFragmentManager)
                // Clearing first leaves the items exactly the parsed models, in config order.
                activity.sectionsPagerAdapter.items.clear()
                activity.sectionsPagerAdapter.items.addAll(models)
                activity.sectionsPagerAdapter.notifyDataSetChanged()
                // Set up the ViewPager with the sections adapter.
                val viewPager: NoSwipeViewPager? = activity.findViewById(R.id.view_pager)
                // Keeping as many offscreen pages as there are items retains every page; with four
                // apps, all four fragments stay alive when switching tabs.
                viewPager!!.offscreenPageLimit = activity.sectionsPagerAdapter.count
                viewPager.adapter = activity.sectionsPagerAdapter
                viewPager.addOnPageChangeListener(activity)
                viewPager.setSwipeEnabled(false)
                val tabs = activity.findViewById(R.id.tabs) as TabLayout
                tabs.setupWithViewPager(viewPager)

                val overflowButton = activity.findViewById(R.id.img_overflow) as ImageView
                overflowButton.setOnClickListener(activity)

                activity.progressBar.visibility = View.GONE
            }
            else {
                Toast.makeText(activity, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
        else {
            MainActivity.showConnectionErrorAndFinish(activity)
        }
    }
}
