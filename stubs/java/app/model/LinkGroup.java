// Stand-in for an ML Kit barcode parcel model (play-services-code-scanner internals, not served): the constructor ParcelCreator calls and its CREATOR, which only goes to the ParcelReader stand-in.
package app.model;

import android.os.Parcelable;

public class LinkGroup {
    public static Parcelable.Creator CREATOR;

    public LinkGroup(String linkType, String label, String sublabel, String lang, String addressLines, ImageSpec coverImage, ImageSpec logo) {}
}
