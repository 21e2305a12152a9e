// Stand-in for an ML Kit barcode parcel model (play-services-code-scanner internals, not served): the constructor ParcelCreator calls and its CREATOR, which only goes to the ParcelReader stand-in.
package app.model;

import android.os.Parcelable;

public class LatLng {
    public static Parcelable.Creator CREATOR;

    public LatLng(double latitude, double longitude) {}
}
