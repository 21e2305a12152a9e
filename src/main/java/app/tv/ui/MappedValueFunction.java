package app.tv.ui;

import android.view.View;

import androidx.media3.common.Tracks;

import com.milavan.tv.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Chooses a function by type. 0 filters track entries, 1 joins language codes, 2 formats a byte, 3
 * adds a bullet, and any other value keys a View by identity.
 */
public final class MappedValueFunction implements Function1 {
    public final int type;

    public MappedValueFunction(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean result = true;
        switch (this.type) {
            case 0:
                Map.Entry r = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(r, "r");
                Set it = DlnaSupport.lastSeen.keySet();
                Intrinsics.checkNotNullExpressionValue(it, "<get-keys>(...)");
                // Returns false as soon as any lastSeen key matches the entry's label under
                // StringsKt.contains. With no keys, the entry is kept (true).
                if (!it.isEmpty()) {
                    Iterator it2 = it.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        Object next = it2.next();
                        Intrinsics.checkNotNull(next);
                        if (StringsKt.contains((String) next, ((DlnaDevice) r.getValue()).location, false)) {
                            result = false;
                            break;
                        }
                    }
                }
                return Boolean.valueOf(result);
            case 1:
                List l = (List) obj;
                int i = MainActivity.defaultIndex;
                Intrinsics.checkNotNullParameter(l, "l");
                List list = new ArrayList();
                Iterator it3 = l.iterator();
                while (it3.hasNext()) {
                    Tracks.Group group = (Tracks.Group) it3.next();
                    IntRange indices = RangesKt.until(0, group.length);
                    Collection languages = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                    Iterator indexIterator = indices.iterator();
                    while (true) {
                        IntIterator rangeIterator = (IntIterator) indexIterator;
                        if (!rangeIterator.hasNext()) {
                            break;
                        }
                        String str = group.getTrackFormat(rangeIterator.nextInt()).language;
                        // A missing language becomes "", which the filter below then drops.
                        if (str == null) {
                            str = "";
                        }
                        languages.add(str);
                    }
                    list.addAll(languages);
                }
                Collection filtered = new ArrayList();
                for (Object element : list) {
                    String it4 = (String) element;
                    // Drops empty codes and "und", the ISO 639 code for an undetermined language.
                    if (!(it4.length() <= 0 || it4.equals("und"))) {
                        filtered.add(element);
                    }
                }
                // LinkedHashSet removes duplicates but keeps first-seen order, so en, und, en, ru
                // gives "en, ru".
                return CollectionsKt.joinToString(CollectionsKt.toList(new LinkedHashSet<>(filtered)), ", ", "", "", -1, "...", null);
            case 2:
                int i2 = MainActivity.defaultIndex;
                // Always gives two lowercase hex digits, with negative bytes taken as unsigned: 10
                // gives "0a" and -1 gives "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Byte) obj).byteValue())}, 1));
            case 3:
                String it5 = (String) obj;
                int i3 = MainActivity.defaultIndex;
                Intrinsics.checkNotNullParameter(it5, "it");
                // The bullet is followed by two spaces.
                return "\u2022  " + it5;
            default:
                View it6 = (View) obj;
                int i4 = MainActivity.defaultIndex;
                Intrinsics.checkNotNullParameter(it6, "it");
                // The identity hash ignores equals(), so two equal views get separate keys.
                // Distinct views can still share a value.
                return String.valueOf(System.identityHashCode(it6));
        }
    }
}
