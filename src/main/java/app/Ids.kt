package app

import com.music.lite.R

/** View ids that Java reads as static ints. */
object Ids {
    @JvmField
    val main_view = R.id.main_view
}
