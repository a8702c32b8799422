package app.ui.main

import java.io.Serializable

/**
 * One app from the "apps" array of the remote config: its name (the entry's "id") titles its tab,
 * and its url is the page that the tab shows.
 */
class AppItem(val name: String, @JvmField val url: String, val order: Int) : Serializable
