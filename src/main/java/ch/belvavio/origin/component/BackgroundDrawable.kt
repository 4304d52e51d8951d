/*
 * Paints the watch face background: a bitmap resource scaled to the drawable's bounds when
 * interactive, or a plain black fill in ambient mode. The bitmap is decoded at construction and
 * replaced by a scaled copy whenever bounds are set, so setBounds has to run before the first
 * interactive draw for the image to fit the face.
 */
package ch.belvavio.origin.component

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import ch.belvavio.origin.R
import java.util.Calendar

class BackgroundDrawable(val application: Application) : WatchFaceDrawable() {

    private var backgroundBitmap: Bitmap = BitmapFactory.decodeResource(application.resources, R.drawable.bg)

    override var ambient: Boolean = false
    private var backgroundPaint: Paint = Paint()

    override var mode: Int = 0


    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, bounds.width(), bounds.height(), true)
    }

    override fun setColor(color: Int) {

    }

    override fun draw(canvas: Canvas, calendar: Calendar) {
        // The calendar is unused, since the background does not change with time.
        draw(canvas)
    }


    override fun draw(canvas: Canvas) {

        canvas.save()

        if (ambient) {
            // drawColor takes no paint, so alpha and colour filter set on backgroundPaint affect
            // only the bitmap path.
            canvas.drawColor(Color.BLACK)
        } else {
            canvas.drawBitmap(backgroundBitmap, 0f, 0f, backgroundPaint)
        }

        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun onVisible(context: Context, visible: Boolean) {

    }
}
