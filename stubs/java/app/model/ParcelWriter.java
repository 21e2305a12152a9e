// Stand-in for play-services-basement's SafeParcelWriter (not served here), under the names TaggedStrings calls.
package app.model;

import android.os.Parcel;

public class ParcelWriter {
    public static int beginHeader(Parcel out, int id) { return 0; }

    public static void writeFieldHeader(Parcel out, int id, int size) {}

    public static void endHeader(Parcel out, int start) {}
}
