// Stand-in for play-services-basement's AbstractSafeParcelable (not served here), as TaggedStrings extends it.
package app.parcel;

import android.os.Parcelable;

public abstract class BaseParcelable implements Parcelable {
    @Override
    public int describeContents() { return 0; }
}
