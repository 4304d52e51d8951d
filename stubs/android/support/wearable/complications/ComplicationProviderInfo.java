/*
 * Stand-in for the Wear support library's ComplicationProviderInfo, which no registry here serves:
 * what Wear OS tells of the provider set for a slot, here its icon.
 */
package android.support.wearable.complications;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public class ComplicationProviderInfo implements Parcelable {
    private final Icon providerIcon;

    public ComplicationProviderInfo(Icon providerIcon) {
        this.providerIcon = providerIcon;
    }

    public Icon getProviderIcon() {
        return providerIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(providerIcon, flags);
    }

    public static final Creator<ComplicationProviderInfo> CREATOR = new Creator<ComplicationProviderInfo>() {
        @Override
        public ComplicationProviderInfo createFromParcel(Parcel source) {
            return new ComplicationProviderInfo(source.readParcelable(Icon.class.getClassLoader()));
        }

        @Override
        public ComplicationProviderInfo[] newArray(int size) {
            return new ComplicationProviderInfo[size];
        }
    };
}
