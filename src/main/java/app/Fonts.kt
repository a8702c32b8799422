@file:JvmName("Fonts")

package app

import android.graphics.Typeface

/** The app's typeface for titles and messages: Java reads it as Fonts.typeface. */
@JvmField
val typeface: Typeface = Typeface.SANS_SERIF
