/*
 * Small extension helpers for colour formatting, text paint setup and dp-to-pixel conversion.
 */
package ch.belvavio.core

import android.content.Context
import android.content.res.Resources
import android.text.TextPaint
import android.util.TypedValue

fun Int.toHexString(): String {
    // Masks off alpha and pads to six digits, so 0xFF112233 gives "#112233" and 0xFF gives
    // "#0000FF".
    return String.format("#%06X", this and 0xFFFFFF)
}

fun TextPaint.applyStyle(appContext: Context) {
    isAntiAlias = true
    isFilterBitmap = true
}

/**
 * Convert DP to pixels
 */
fun Float.toPx() = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this,
    Resources.getSystem().displayMetrics
)
