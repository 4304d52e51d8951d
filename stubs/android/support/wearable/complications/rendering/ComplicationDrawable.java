/*
 * Stand-in for the Wear support library's complication renderer, which no registry here serves.
 * It draws a slot plainly: a border rounded by the given radius and the data's short text, in the
 * text colour, or in white in ambient mode (without anti-aliasing on low-bit screens, and without
 * the border under burn-in protection). It draws no icon, ranged value, title or highlight, so
 * their colours are taken and not used.
 */
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.wearable.complications.ComplicationData;

public class ComplicationDrawable extends android.graphics.drawable.Drawable {
    private final Paint paint = new Paint();
    private ComplicationData data;
    private int borderRadius;
    private int textColor = Color.WHITE;
    private boolean lowBitAmbient;
    private boolean burnInProtection;
    private boolean inAmbientMode;

    public ComplicationDrawable(Context context) {
    }

    public void setComplicationData(ComplicationData data) {
        this.data = data;
        invalidateSelf();
    }

    public void setBorderRadiusActive(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public void setTextColorActive(int textColor) {
        this.textColor = textColor;
    }

    public void setIconColorActive(int color) {
    }

    public void setRangedValuePrimaryColorActive(int color) {
    }

    public void setRangedValueSecondaryColorActive(int color) {
    }

    public void setHighlightColorActive(int color) {
    }

    public void setTitleColorActive(int color) {
    }

    public void setLowBitAmbient(boolean lowBitAmbient) {
        this.lowBitAmbient = lowBitAmbient;
    }

    public void setBurnInProtection(boolean burnInProtection) {
        this.burnInProtection = burnInProtection;
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        this.inAmbientMode = inAmbientMode;
    }

    public void draw(Canvas canvas, long currentTimeMillis) {
        draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (data == null || bounds.isEmpty()) return;
        paint.setAntiAlias(!(inAmbientMode && lowBitAmbient));
        paint.setColor(inAmbientMode ? Color.WHITE : textColor);
        if (!(inAmbientMode && burnInProtection)) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            canvas.drawRoundRect(new RectF(bounds), borderRadius, borderRadius, paint);
        }
        CharSequence text = data.getShortText();
        if (text != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(bounds.height() / 3f);
            canvas.drawText(text, 0, text.length(), bounds.exactCenterX(),
                    bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
