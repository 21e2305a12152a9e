/*
 * Holds an int code and a string array. writeToParcel writes the code as field 1 and, only when
 * the array is non-null, the array as field 2, and ParcelCreator kind 0 reads them back.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcel.BaseParcelable;

/**
 * Strings with an integer code.
 */
public final class TaggedStrings extends BaseParcelable {
    public static final Parcelable.Creator<TaggedStrings> CREATOR = new ParcelCreator(0);

    /**
     * The code for the strings.
     */
    public final int code;

    /**
     * The strings.
     */
    public final String[] strings;

    public TaggedStrings(int code, String[] strings) {
        this.code = code;
        this.strings = strings;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        // The value returned here is handed to endHeader after every field, so the outer header
        // encloses both fields.
        final int header = ParcelWriter.beginHeader(out, 20293);

        ParcelWriter.writeFieldHeader(out, 1, 4);
        out.writeInt(this.code);

        String[] strings = this.strings;

        // A null array writes no field 2, so on reading, strings keeps its null default.
        if (strings != null) {
            int fieldPos = ParcelWriter.beginHeader(out, 2);
            out.writeStringArray(strings);

            ParcelWriter.endHeader(out, fieldPos);
        }

        ParcelWriter.endHeader(out, header);
    }
}
