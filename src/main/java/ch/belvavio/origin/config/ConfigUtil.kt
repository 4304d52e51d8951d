/*
 * Defines the request codes that select an option list, builds the intent that opens the chooser
 * for one of them, and holds the four option lists. Each list starts with a titled header, so its
 * first option sits at position 1, which the chooser's position-based results rely on. Each list
 * also ends with a header that has an empty title.
 */
package ch.belvavio.origin.config

import android.content.Context
import android.content.Intent

import ch.belvavio.origin.R

/**
 * A code gets a list only if it matches a branch in ConfigOptionChooserActivity; REQ_HAND_SHAPE
 * has no branch there.
 */
const val REQ_COLOR = 12
const val REQ_SCREEN_TIME = 23
const val REQ_SEC_MOVEMENT = 34
const val REQ_HAND_SHAPE = 45
const val REQ_AMBIENT_MODE = 56

/**
 * The code travels as the EXTRA_REQ extra, which the chooser reads back in onCreate.
 */
fun getRequestIntent(context: Context, reqCode: Int): Intent {
    return Intent(context, ConfigOptionChooserActivity::class.java)
        .apply { putExtra(ConfigOptionChooserActivity.EXTRA_REQ, reqCode) }
}

/**
 * Arctic White is the only color not marked premium, so it is the one color whose enabled flag
 * bind never ties to the purchase state.
 */
val colorList = ArrayList<Config>().apply {
    add(Config(bgColor = NO_ID, type = TYPE_HEADER, title = "Colors"))
    add(Config(title = "Arctic White", bgColor = R.color.color_theme_1))
    add(Config(title = "Glacier Grey", bgColor = R.color.color_theme_2, isPremium = true))
    add(Config(title = "Lemon", bgColor = R.color.color_theme_3, isPremium = true))
    add(Config(title = "Tangerine", bgColor = R.color.color_theme_4, isPremium = true))
    add(Config(title = "Milano Red", bgColor = R.color.color_theme_5, isPremium = true))
    add(Config(title = "Berry Pink", bgColor = R.color.color_theme_6, isPremium = true))
    add(Config(title = "Studio Blue", bgColor = R.color.color_theme_7, isPremium = true))
    add(Config(title = "Studio Green", bgColor = R.color.color_theme_8, isPremium = true))
    add(Config(title = "Television White", bgColor = R.color.color_theme_9, isPremium = true))
    add(Config(title = "Etna Blue", bgColor = R.color.color_theme_10, isPremium = true))
    add(Config(bgColor = NO_ID, type = TYPE_HEADER, title = ""))
}

/**
 * Each title must start with a whole number followed by a space, because the chooser parses that
 * number as the result. These rows carry an icon image but pass no bgColor argument.
 */
val screenTimes = ArrayList<Config>().apply {
    add(Config(bgColor = NO_ID, type = TYPE_HEADER, title = "Screen Time"))
    add(Config(title = "5 Seconds", imageId = R.drawable.ic_access_time))
    add(Config(title = "10 Seconds", imageId = R.drawable.ic_access_time))
    add(Config(title = "15 Seconds", imageId = R.drawable.ic_access_time))
    add(Config(title = "30 Seconds", imageId = R.drawable.ic_access_time))
    add(Config(title = "60 Seconds", imageId = R.drawable.ic_access_time))
    add(Config(bgColor = NO_ID, type = TYPE_HEADER, title = ""))
}

val secondMovements = ArrayList<Config>().apply {
    add(Config(bgColor = NO_ID, type = TYPE_HEADER, title = "Second Movement"))
    add(Config(title = "Steps", imageId = R.drawable.ic_access_time, isPremium = true))
    add(Config(title = "Fluid", imageId = R.drawable.ic_access_time, isPremium = true))
    add(Config(bgColor = NO_ID, type = TYPE_HEADER, title = ""))
}

val ambientModes = ArrayList<Config>().apply {
    add(Config(bgColor = NO_ID, type = TYPE_HEADER, title = "Ambient Mode"))
    add(Config(title = "Full", imageId = R.drawable.ic_access_time, isPremium = true))
    add(Config(title = "Minimalistic", imageId = R.drawable.ic_access_time, isPremium = true))
    add(Config(bgColor = NO_ID, type = TYPE_HEADER, title = ""))
}
