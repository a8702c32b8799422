/*
 * Feeds a ViewPager one tab per AppItem in items: getItem builds a new WebPageFragment carrying
 * its item under the "app_item" argument, and getPageTitle uses the item's name. setPrimaryItem
 * records the fragment in front.
 */
package app.ui.main

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One WebPageFragment a tab, for each AppItem in items; the page in front is primaryFragment.
 */
class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    val items = ArrayList<AppItem>()
    @JvmField var primaryFragment: WebPageFragment? = null

    override fun getItem(position: Int): Fragment {
        val fragment = WebPageFragment()
        fragment.arguments = Bundle().apply { putSerializable("app_item", items[position]) }
        return fragment
    }

    override fun getCount(): Int = items.size

    override fun getPageTitle(position: Int): CharSequence = items[position].name

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The cast holds because every page object this adapter returns comes from getItem.
        primaryFragment = `object` as WebPageFragment
    }
}
