/*
 * Draws the hour and minute hands from bitmaps scaled to the drawable's bounds, rotating each
 * about the bounds centre according to a Calendar. In interactive mode a shadow bitmap for each
 * hand is drawn first, shifted slightly down, and the hands go on top; ambient mode skips the
 * shadows and turns off anti-aliasing. Only draw(canvas, calendar) paints anything, and setBounds
 * must have run so the bitmaps match the face size.
 */
package ch.belvavio.origin.component

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import ch.belvavio.origin.R
import java.util.Calendar

class HourMinuteDrawable(application: Application) : WatchFaceDrawable() {

    private val matrix = Matrix()

    private var hourBitmap: Bitmap = BitmapFactory.decodeResource(application.resources, R.drawable.hr_hand)
    private var minuteBitmap: Bitmap = BitmapFactory.decodeResource(application.resources, R.drawable.mnt_hand)

    private var hourShadowBitmap: Bitmap = BitmapFactory.decodeResource(application.resources, R.drawable.hr_hand_shadow)
    private var minuteShadowBitmap: Bitmap = BitmapFactory.decodeResource(application.resources, R.drawable.mnt_hand_shadow)

    private val hourPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }
    private val minutePaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * Toggling ambient flips anti-aliasing on both paints, and that setting holds for every later
     * draw.
     */
    override var ambient: Boolean = false
        set(value) {
            field = value
            if(!value) {
                hourPaint.isAntiAlias = true
                minutePaint.isAntiAlias = true
            } else {
                hourPaint.isAntiAlias = false
                minutePaint.isAntiAlias = false
            }
        }

    override var mode: Int = 0

    /**
     * Each bitmap is stretched to the full bounds, so rotating about the bounds centre pivots each
     * hand image about its own centre; all are drawn at the canvas origin, not at bounds.left/top.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // hands
        hourBitmap = Bitmap.createScaledBitmap(hourBitmap, bounds.width(), bounds.height(), true)
        minuteBitmap = Bitmap.createScaledBitmap(minuteBitmap, bounds.width(), bounds.height(), true)

        // shadow
        hourShadowBitmap = Bitmap.createScaledBitmap(hourShadowBitmap, bounds.width(), bounds.height(), true)
        minuteShadowBitmap = Bitmap.createScaledBitmap(minuteShadowBitmap, bounds.width(), bounds.height(), true)
    }

    override fun draw(canvas: Canvas, calendar: Calendar) {

        canvas.save()

        // Calendar.HOUR runs 0 to 11, so 30° per hour covers the dial once, plus 0.5° per minute;
        // seconds are ignored. At 9:20 the minute hand is at 120° and the hour hand at 280°.
        val minutesRotation = 6f * calendar.get(Calendar.MINUTE)
        val hoursRotation = 30f * calendar.get(Calendar.HOUR) + 0.5f * calendar.get(Calendar.MINUTE)

        if (!ambient) {
            // shadow
            matrix.reset()
            matrix.setRotate(hoursRotation, bounds.exactCenterX(), bounds.exactCenterY())
            // postTranslate applies after the rotation, so the shadow always falls 3 px straight
            // down on screen, whatever the hand's angle.
            matrix.postTranslate(0f, 3f)

            canvas.drawBitmap(hourShadowBitmap, matrix, hourPaint)

            // shadow
            matrix.reset()
            matrix.setRotate(minutesRotation, bounds.exactCenterX(), bounds.exactCenterY())
            matrix.postTranslate(0f, 3f)

            canvas.drawBitmap(minuteShadowBitmap, matrix, minutePaint)

        }

        // The rotations are undone by restore, so later drawables get an unrotated canvas.
        canvas.rotate(hoursRotation, bounds.exactCenterX(), bounds.exactCenterY())
        canvas.drawBitmap(hourBitmap, 0f,0f, hourPaint)
        // Canvas rotations add up, so rotating by minutesRotation − hoursRotation leaves the total
        // at minutesRotation: 105° + 75° = 180°.
        canvas.rotate(minutesRotation - hoursRotation, bounds.exactCenterX(), bounds.exactCenterY())
        canvas.drawBitmap(minuteBitmap, 0f, 0f, minutePaint)

        canvas.restore()

    }

    override fun setColor(color: Int) {

    }

    /**
     * Without a calendar there is no time to show, so nothing is drawn.
     */
    override fun draw(canvas: Canvas) {
    }

    override fun setAlpha(alpha: Int) {
        hourPaint.alpha = alpha
        minutePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun onVisible(context: Context, visible: Boolean) {

    }

}
