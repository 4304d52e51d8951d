package ch.belvavio.origin.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image drawn over a round background of one colour. The circle stays transparent until a
 * colour is set.
 */
class CircledImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }

    val circleColor: Int
        get() = circlePaint.color

    fun setCircleColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    fun setImageTint(color: Int) {
        imageTintList = ColorStateList.valueOf(color)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, circlePaint)
        super.onDraw(canvas)
    }
}
