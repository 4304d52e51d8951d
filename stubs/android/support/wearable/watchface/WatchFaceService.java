/*
 * Stand-in for the Wear support library's WatchFaceService, which no registry here serves: it is
 * Wear OS's side of a watch face. Wear OS (or whatever plays the host, such as a test) calls the
 * engine's callbacks directly. This host has no complication providers, so each active slot is
 * sent empty data.
 */
package android.support.wearable.watchface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;

public abstract class WatchFaceService extends WallpaperService {
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final int TAP_TYPE_TAP = 2;

    public class Engine extends WallpaperService.Engine {
        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
        }

        public void setActiveComplications(int... watchFaceComplicationIds) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            for (int id : watchFaceComplicationIds) {
                ComplicationData empty = new ComplicationData.Builder(ComplicationData.TYPE_EMPTY).build();
                mainHandler.post(() -> onComplicationDataUpdate(id, empty));
            }
        }
    }
}
