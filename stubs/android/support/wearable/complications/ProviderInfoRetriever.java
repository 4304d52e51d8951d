/*
 * Stand-in for the Wear support library's ProviderInfoRetriever, which no registry here serves: it
 * asks Wear OS which provider is set for each slot of a watch face. This host has set none, so
 * each slot is reported with no provider, on the main thread as Wear OS does.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public class ProviderInfoRetriever {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProviderInfoRetriever(Context context, Executor executor) {
    }

    /** Binds to Wear OS's provider service; there is none to bind to here. */
    public void init() {
    }

    public void release() {
    }

    public void retrieveProviderInfo(OnProviderInfoReceivedCallback callback, ComponentName watchFaceComponent,
            int... watchFaceComplicationIds) {
        for (int id : watchFaceComplicationIds) {
            mainHandler.post(() -> callback.onProviderInfoReceived(id, null));
        }
    }

    public abstract static class OnProviderInfoReceivedCallback {
        public abstract void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo info);
    }
}
