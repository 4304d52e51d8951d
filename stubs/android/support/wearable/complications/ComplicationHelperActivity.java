/*
 * Stand-in for the Wear support library's ComplicationHelperActivity, which no registry here
 * serves: Wear OS's provider chooser for one slot. This host has no providers to offer, so the
 * screen closes at once, cancelled.
 */
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ComplicationHelperActivity extends Activity {

    public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace,
            int watchFaceComplicationId, int... supportedTypes) {
        return new Intent(context, ComplicationHelperActivity.class)
                .putExtra(ComplicationProviderChooserIntent.EXTRA_WATCH_FACE_COMPONENT_NAME, watchFace)
                .putExtra(ComplicationProviderChooserIntent.EXTRA_COMPLICATION_ID, watchFaceComplicationId)
                .putExtra(ComplicationProviderChooserIntent.EXTRA_SUPPORTED_TYPES, supportedTypes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
