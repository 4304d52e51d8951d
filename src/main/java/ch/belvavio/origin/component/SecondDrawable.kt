/*
 * Draws a second hand bitmap rotated about the center of its bounds for the time in a Calendar.
 * The mode setter and setBounds both replace secondBitmap and scale it to the current bounds.
 * draw(canvas, calendar) rotates the canvas by six degrees per second before painting it, while
 * the plain draw(canvas) does nothing. Color, alpha and color filter all go to the single
 * secondPaint.
 */
package ch.belvavio.origin.component

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import ch.belvavio.origin.R
import java.util.Calendar

/**
 * Draws the second hand of the watch face, either stepping or sweeping depending on [mode].
 */
class SecondDrawable(val application: Application) : WatchFaceDrawable() {

    /**
     * Mode 0 loads the stepping bitmap and any other value loads the sweeping one. The new bitmap
     * is scaled at once only if the bounds already have a width; otherwise the next setBounds
     * scales it.
     */
    override var mode: Int = 0
        set(value) {
            field = value
            secondBitmap = when (mode) {
                0 -> BitmapFactory.decodeResource(
                    application.resources,
                    R.drawable.scnd_hand_step
                )
                else -> BitmapFactory.decodeResource(
                    application.resources,
                    R.drawable.scnd_hand_swipe
                )
            }

            if (bounds.width() > 0) {
                secondBitmap = Bitmap.createScaledBitmap(
                    secondBitmap,
                    bounds.width(), bounds.height(), true
                )
            }
        }

    override var ambient: Boolean = false

    private var secondBitmap: Bitmap =
        BitmapFactory.decodeResource(application.resources, R.drawable.scnd_hand_step)
    private var secondPaint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)

        secondBitmap = Bitmap.createScaledBitmap(
            secondBitmap,
            bounds.width(), bounds.height(), true
        )
    }

    override fun setColor(color: Int) {
        // SRC_IN keeps the bitmap's alpha shape and replaces its color; the resulting filter
        // reaches secondPaint through setColorFilter below.
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun draw(canvas: Canvas) {}

    override fun draw(canvas: Canvas, calendar: Calendar) {
        if (ambient) return

        // Only mode 1 adds the fractional second, so the hand sweeps; in other modes it jumps by
        // whole seconds.
        val seconds = calendar[Calendar.SECOND] + if (mode == 1)
            calendar[Calendar.MILLISECOND] / 1000f else 0f

        // Six degrees per second: 15 s 500 ms in mode 1 gives 15.5 * 6 - 0.2 = 92.8 degrees.
        val secondsRotation = seconds * 6f - 0.2f

        canvas.save()
        canvas.rotate(secondsRotation, bounds.exactCenterX(), bounds.exactCenterY())
        canvas.drawBitmap(secondBitmap, 0f, 0f, secondPaint)
        canvas.restore()
    }

    override fun onVisible(context: Context, visible: Boolean) {}

    override fun setAlpha(alpha: Int) {
        secondPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        secondPaint.colorFilter = colorFilter
    }


}
