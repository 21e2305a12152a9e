// Stand-in for play-services-basement's SafeParcelReader (not served here), under the names ParcelCreator calls.
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads give 0, false or null and never advance the Parcel, unlike SafeParcelReader.
 */
public class ParcelReader {
    public static int readHeader(Parcel in) { return 0; }

    public static int readIntField(Parcel in, int header) { return 0; }

    public static int readFieldSize(Parcel in, int header) { return 0; }

    public static boolean readBooleanField(Parcel in, int header) { return false; }

    public static String readString(Parcel in, int header) { return null; }

    public static Object readTyped(Parcel in, int header, Parcelable.Creator creator) { return null; }

    public static Object[] readTypedArray(Parcel in, int header, Parcelable.Creator creator) { return null; }

    public static void checkFieldSize(Parcel in, int header, int size) {}

    public static void skipUnknownField(Parcel in, int header) {}

    public static void skipToEnd(Parcel in, int end) {}
}
