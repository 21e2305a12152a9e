// Stand-in for an ML Kit barcode parcel model (play-services-code-scanner internals, not served): the constructor ParcelCreator calls and its CREATOR, which only goes to the ParcelReader stand-in.
package app.model;

import android.os.Parcelable;

public class Address {
    public static Parcelable.Creator CREATOR;

    public Address(int type, String zip, String city, String district) {}
}
