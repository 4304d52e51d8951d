/*
 * Stand-in for the Wear support library's ComplicationData, which no registry here serves: the data
 * a provider sends for a complication slot, here a type, a short text and a tap action.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;

public class ComplicationData {
    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_NO_DATA = 10;

    private final int type;
    private final CharSequence shortText;
    private final PendingIntent tapAction;

    private ComplicationData(Builder builder) {
        type = builder.type;
        shortText = builder.shortText;
        tapAction = builder.tapAction;
    }

    public int getType() {
        return type;
    }

    public CharSequence getShortText() {
        return shortText;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    /** Data here carries no start or end time, so it is active at any time. */
    public boolean isActive(long currentTimeMillis) {
        return true;
    }

    public static final class Builder {
        private final int type;
        private CharSequence shortText;
        private PendingIntent tapAction;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setShortText(CharSequence shortText) {
            this.shortText = shortText;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            this.tapAction = tapAction;
            return this;
        }

        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
