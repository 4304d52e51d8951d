package ch.belvavio.origin.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import java.util.Calendar

/**
 * Base class for the drawable parts of the watch face that are drawn for a given time.
 */
abstract class WatchFaceDrawable: Drawable() {


    /**
     * The meaning of each mode value is up to the subclass.
     */
    abstract var mode: Int
    abstract var ambient: Boolean

    abstract fun onVisible(context: Context, visible: Boolean)

    abstract fun setColor(color: Int)

    /**
     * Draws this part for the time held in calendar.
     */
    abstract fun draw(canvas: Canvas, calendar: Calendar)

}
