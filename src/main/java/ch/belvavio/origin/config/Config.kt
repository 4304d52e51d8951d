/*
 * Describes one configuration list entry: background and tint color resources, an image resource,
 * a title, an optional subtitle, a mutable enabled flag, a premium flag and an internal row type.
 */
package ch.belvavio.origin.config

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import ch.belvavio.origin.R

data class Config(
        @ColorRes val bgColor: Int = R.color.app_color_primary_light,
        @DrawableRes val imageId : Int = 0,
        @ColorRes val imageTint: Int = R.color.app_color_primary_dark,
        val title: String,
        val subtitle: String? = null,
        var enabled: Boolean = true,
        val isPremium: Boolean = false,
        internal val type: Int = TYPE_ITEM
)
