/*
 * Stand-in for the Wear support library's ComplicationProviderChooserIntent, which no registry here
 * serves: the extras of the provider chooser's request and result.
 */
package android.support.wearable.complications;

public final class ComplicationProviderChooserIntent {
    public static final String EXTRA_WATCH_FACE_COMPONENT_NAME =
            "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME";
    public static final String EXTRA_COMPLICATION_ID = "android.support.wearable.complications.EXTRA_COMPLICATION_ID";
    public static final String EXTRA_SUPPORTED_TYPES = "android.support.wearable.complications.EXTRA_SUPPORTED_TYPES";
    public static final String EXTRA_PROVIDER_INFO = "android.support.wearable.complications.EXTRA_PROVIDER_INFO";

    private ComplicationProviderChooserIntent() {
    }
}
