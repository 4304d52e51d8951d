/*
 * Keeps the complication drawables and their latest data in two SparseArrays keyed by complication
 * id, lays four slots out in a cross around the face centre, hit-tests taps, applies user colours
 * and draws the active ones. Data is forwarded only to a drawable already registered under its id,
 * so addDrawable should come before addData. Ambient state arrives through setInAmbientMode and is
 * combined at draw time with the ambient-mode preference read when the face becomes visible.
 */
package ch.belvavio.origin.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.SparseArray
import ch.belvavio.origin.R
import ch.belvavio.origin.config.PreferenceHelper

class Complications {

    companion object {

        const val NO_ID = -1

        const val LEFT = 23

        const val TOP = 34

        const val RIGHT = 45

        const val BOTTOM = 56

        /**
         * onVisibilityChange maps position i to activeIds[i] while counting up to the drawables'
         * size, so that array may hold no more than these four ids.
         */
        val activeIds = intArrayOf(LEFT, TOP, RIGHT, BOTTOM)
    }


    /**
     * addDrawable accepts null, so a key can map to no drawable.
     */
    private val drawableSparseArray: SparseArray<ComplicationDrawable> by lazy { SparseArray<ComplicationDrawable>() }

    /**
     * Latest data per id, stored even when no drawable exists for it; draw and
     * getTappedComplicationId iterate this array, so an id without data is neither drawn nor
     * tappable.
     */
    private val activeComplicationDataArray: SparseArray<ComplicationData> by lazy { SparseArray<ComplicationData>() }

    private var ambient: Boolean = false
    /**
     * Copy of the ambient-mode preference, refreshed only when the face becomes visible.
     */
    private var drawAmbientMode = 0

    fun addDrawable(id: Int, drawable: ComplicationDrawable?) {
        drawableSparseArray.put(id, drawable)
    }

    fun addData(id: Int, data: ComplicationData?){
        activeComplicationDataArray.put(id, data)
        drawableSparseArray.get(id)?.setComplicationData(data)
    }

    fun getDrawable(id: Int): ComplicationDrawable? = drawableSparseArray.get(id)

    fun getData(id: Int): ComplicationData? = activeComplicationDataArray.get(id)

    /**
     * Only the width is read, so the face is treated as square, and coordinates start at 0 rather
     * than rect.left. Each slot is a quarter of the width, offset from centre by 0.75 of its
     * half-size. For width 400: slot 100, radius 50, gap 37, centre 200, so LEFT is
     * (63,150,163,250) and RIGHT is (237,150,337,250).
     */
    fun setBounds(rect: Rect) {
        val dimension = rect.width()
        val width = dimension / 4
        val center = dimension / 2
        val radius = width / 2
        val gap = (radius * 0.75f).toInt()

        val leftLeft = center - gap - width
        val leftRight = center - gap
        val horizontalTop = center - radius
        val horizontalBottom = center + radius
        val rightLeft = center + gap
        val rightRight = center + gap + width

        val leftRect = Rect(leftLeft, horizontalTop, leftRight, horizontalBottom)
        drawableSparseArray[LEFT]?.bounds = leftRect
        drawableSparseArray[LEFT]?.setBorderRadiusActive(radius)
        // TOP and BOTTOM reuse the horizontal values with x and y swapped; for width 400, TOP is
        // (150,63,250,163) and BOTTOM is (150,237,250,337).
        val topRect = Rect(horizontalTop, leftLeft, horizontalBottom, leftRight)
        drawableSparseArray[TOP]?.bounds = topRect
        drawableSparseArray[TOP]?.setBorderRadiusActive(radius)
        val rightRect = Rect(rightLeft, horizontalTop, rightRight, horizontalBottom)
        drawableSparseArray[RIGHT]?.bounds = rightRect
        drawableSparseArray[RIGHT]?.setBorderRadiusActive(radius)
        val bottomRect = Rect(horizontalTop, rightLeft, horizontalBottom, rightRight)
        drawableSparseArray[BOTTOM]?.bounds = bottomRect
        drawableSparseArray[BOTTOM]?.setBorderRadiusActive(radius)
    }

    /**
     * Returns the first id, in ascending key order, whose data is active now and neither
     * not-configured nor empty, and whose drawable has positive width and contains the point;
     * otherwise NO_ID. No-data entries, though skipped by draw, can still match here.
     */
    fun getTappedComplicationId(x: Int, y: Int): Int {
        var complicationId: Int
        var complicationData: ComplicationData?
        var complicationDrawable: ComplicationDrawable?

        for (i in 0 until activeComplicationDataArray.size()) {
            complicationId = activeComplicationDataArray.keyAt(i)
            complicationData = getData(complicationId)

            if (complicationData?.isActive(System.currentTimeMillis()) == true &&
                complicationData.type != ComplicationData.TYPE_NOT_CONFIGURED &&
                complicationData.type != ComplicationData.TYPE_EMPTY
            ) {
                complicationDrawable = getDrawable(complicationId)
                val complicationBound = complicationDrawable?.bounds

                // A missing drawable or bounds yields width 0, so a slot that was never laid out
                // cannot match.
                if (complicationBound?.width() ?: 0 > 0) {
                    if (complicationBound?.contains(x, y) == true) {
                        return complicationId
                    }
                }
            }
        }
        return NO_ID
    }

    /**
     * Acts only on becoming visible. Colours are re-read from preferences each time, so changed
     * settings apply at the next visibility.
     */
    fun onVisibilityChange(appContext: Context, isVisible: Boolean) {
        if (isVisible) {
            drawAmbientMode = PreferenceHelper.getAmbientMode(appContext)
            for (i in 0 until drawableSparseArray.size()) {
                val watchFaceComplicationId = activeIds[i]
                val drawable = drawableSparseArray[watchFaceComplicationId]
                // színválasztás
                val color = when(watchFaceComplicationId){
                    LEFT -> appContext.getColor(PreferenceHelper.getStartComplicationColor(appContext))
                    TOP -> appContext.getColor(PreferenceHelper.getTopComplicationColor(appContext))
                    RIGHT -> appContext.getColor(PreferenceHelper.getEndComplicationColor(appContext))
                    BOTTOM -> appContext.getColor(PreferenceHelper.getBottomComplicationColor(appContext))
                    else -> appContext.getColor(R.color.app_color_on_primary)
                }

                drawable.setIconColorActive(color)
                drawable.setRangedValuePrimaryColorActive(color)
                // The secondary colour is the same colour at half alpha, rounded: opaque 255 gives
                // 128.
                drawable.setRangedValueSecondaryColorActive(
                    Color.argb(
                        Math.round(Color.alpha(color) * .5f),
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color)
                    )
                )
                drawable.setHighlightColorActive(color)
                drawable.setTextColorActive(color)
                drawable.setTitleColorActive(color)
            }
        }
    }

    fun setInAmbientMode(inAmbientMode: Boolean) {
        ambient = inAmbientMode
    }

    fun setLowBitAmbient(lowBitAmbient: Boolean) {
        for (i in 0 until drawableSparseArray.size()) {
            val drawable = drawableSparseArray.valueAt(i)

            drawable?.setLowBitAmbient(lowBitAmbient)
        }
    }

    fun setBurnInProtection(burnInProtection: Boolean) {
        for (i in 0 until drawableSparseArray.size()) {
            val drawable = drawableSparseArray.valueAt(i)

            drawable?.setBurnInProtection(burnInProtection)
        }
    }

    fun draw(canvas: Canvas, currentTime: Long) {
        // Complications are hidden only when the preference is non-zero and the face is ambient;
        // either condition alone still draws them.
        if (drawAmbientMode != 0 && ambient) {
            // ne rajzolja ki
        } else {
            for (i in 0 until activeComplicationDataArray.size()) {

                val complicationId = activeComplicationDataArray.keyAt(i)
                val complicationData = activeComplicationDataArray.get(complicationId)

                // Activity is checked against the system clock, while currentTime is only passed
                // on for rendering.
                if (complicationData?.isActive(System.currentTimeMillis()) == true &&
                    complicationData.type != ComplicationData.TYPE_NOT_CONFIGURED &&
                    complicationData.type != ComplicationData.TYPE_EMPTY &&
                    complicationData.type != ComplicationData.TYPE_NO_DATA
                ) {
                    val complicationDrawable = drawableSparseArray[complicationId]
                    // Ambient state reaches each drawable here, so setInAmbientMode takes effect
                    // on the next draw.
                    complicationDrawable.setInAmbientMode(ambient)
                    complicationDrawable?.draw(canvas, currentTime)
                }
            }

        }
    }
}
