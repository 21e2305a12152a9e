/*
 * Gathers several one-argument functions in one class, with the behaviour fixed by the type code
 * given at construction. Each call casts its argument to the type the selected case expects, so
 * passing the wrong kind throws ClassCastException.
 */
package app.tv.ui;

import android.view.View;

import androidx.media3.common.Tracks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Chooses a function by type. 0 filters device entries, 1 joins language codes, 2 formats a byte, 3
 * adds a bullet, and any other value keys a View by identity.
 */
public final class MappedValueFunction implements Function1 {
    public final int type;

    public MappedValueFunction(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke(Object obj) {
        // Starts as true, so an entry is kept unless some key matches it.
        boolean result = true;
        switch (this.type) {
            case 0:
                Map.Entry entry = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry, "r");
                Set keys = DlnaSupport.lastSeen.keySet();
                Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
                // Returns false as soon as any lastSeen key matches the entry's label under
                // StringsKt.contains. With no keys, the entry is kept (true).
                if (!keys.isEmpty()) {
                    Iterator keyIterator = keys.iterator();
                    while (true) {
                        if (!keyIterator.hasNext()) {
                            break;
                        }
                        Object key = keyIterator.next();
                        Intrinsics.checkNotNull(key);
                        // StringsKt.contains with ignoreCase false is true when the key text
                        // contains the device location, with case counted.
                        if (StringsKt.contains((String) key, ((DlnaDevice) entry.getValue()).location, false)) {
                            result = false;
                            break;
                        }
                    }
                }
                return Boolean.valueOf(result);
            case 1:
                List groups = (List) obj;
                Intrinsics.checkNotNullParameter(groups, "l");
                List codes = new ArrayList();
                Iterator groupIterator = groups.iterator();
                while (groupIterator.hasNext()) {
                    Tracks.Group group = (Tracks.Group) groupIterator.next();
                    // Visits track indices 0 up to, but not including, group.length.
                    IntRange indices = RangesKt.until(0, group.length);
                    Collection languages = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                    Iterator indexIterator = indices.iterator();
                    while (true) {
                        IntIterator rangeIterator = (IntIterator) indexIterator;
                        if (!rangeIterator.hasNext()) {
                            break;
                        }
                        String language = group.getTrackFormat(rangeIterator.nextInt()).language;
                        if (language == null) {
                            // A missing language becomes an empty string, which the filter below
                            // then drops.
                            language = "";
                        }
                        languages.add(language);
                    }
                    codes.addAll(languages);
                }
                Collection filtered = new ArrayList();
                for (Object element : codes) {
                    String code = (String) element;
                    // Codes that are empty or equal to "und" are dropped.
                    if (!(code.length() <= 0 || code.equals("und"))) {
                        filtered.add(element);
                    }
                }
                // LinkedHashSet removes duplicates and keeps first-seen order, and limit -1 means
                // no truncation. For example, en, und, en, ru and an empty code join to "en, ru",
                // and no usable codes give an empty string.
                return CollectionsKt.joinToString(CollectionsKt.toList(new LinkedHashSet<>(filtered)), ", ", "", "", -1, "...", null);
            case 2:
                // Formats one byte as two lowercase hex digits; Formatter maps a negative Byte to
                // its unsigned value, so 10 gives "0a" and -1 gives "ff".
                return String.format("%02x", (Byte) obj);
            case 3:
                String text = (String) obj;
                Intrinsics.checkNotNullParameter(text, "it");
                // Prefixes the text with a bullet and two spaces.
                return "\u2022  " + text;
            default:
                View view = (View) obj;
                Intrinsics.checkNotNullParameter(view, "it");
                // identityHashCode keys a view by identity, not by its contents, but two distinct
                // views are not guaranteed to get different codes.
                return String.valueOf(System.identityHashCode(view));
        }
    }
}
