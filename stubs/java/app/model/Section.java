// Stand-in for an ML Kit barcode parcel model (play-services-code-scanner internals, not served): the constructor ParcelCreator calls and its CREATOR, which only goes to the ParcelReader stand-in.
package app.model;

import android.os.Parcelable;

public class Section {
    public static Parcelable.Creator CREATOR;

    public Section(PersonName personName, String caption, String openingHours, Tag[] sellingPoints, Address[] locations, String[] icons, Parcelable[] ctas) {}
}
