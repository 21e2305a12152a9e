/*
 * Implements OptionalApiOptions as a value with no fields and a shared INSTANCE, so its equality
 * and hash rest only on the type and on fixed constants.
 */
package app.config;

import gms.Objects;
import gms.OptionalApiOptions;

import java.util.Arrays;

public final class DefaultOptions implements OptionalApiOptions {
    public static final DefaultOptions INSTANCE = new DefaultOptions();

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DefaultOptions)) {
            return false;
        }
        // Every argument is a constant null, so this outcome is the same for any two
        // DefaultOptions objects.
        if (Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The array always holds four FALSE and five null entries, so every instance hashes alike,
        // as equals requires.
        Object[] objArr = new Object[9];
        Boolean valueOf = Boolean.FALSE;
        objArr[0] = valueOf;
        objArr[1] = valueOf;
        objArr[2] = null;
        objArr[3] = valueOf;
        objArr[4] = valueOf;
        objArr[5] = null;
        objArr[6] = null;
        objArr[7] = null;
        objArr[8] = null;
        return Arrays.hashCode(objArr);
    }
}
