// Stand-in for an ML Kit barcode parcel model (play-services-code-scanner internals, not served): the constructor ParcelCreator calls and its CREATOR, which only goes to the ParcelReader stand-in.
package app.model;

import android.os.Parcelable;

public class Contact {
    public static Parcelable.Creator CREATOR;

    public Contact(String mail, String fax, String phone1, String phone4, String phone5, String phone6, String otherMails, String phones, String addressLines, String hours, String fullName, String firstName, String lastName, String suffix) {}
}
