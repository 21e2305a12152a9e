/*
 * Orders list items by one key chosen by kind: kind 0 compares DlnaDevice names ignoring case, and
 * other kinds compare ProgramEntry start times.
 */
package app.tv.ui;

import java.util.Comparator;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;

public final class KeyComparator implements Comparator {
    public final int kind;

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                String name = ((DlnaDevice) obj).name;
                String lowerCase = name.toLowerCase(Locale.ROOT);
                String lowerCase2 = ((DlnaDevice) obj2).name.toLowerCase(Locale.ROOT);
                // Both names are lowercased with Locale.ROOT first, so "alpha" sorts before "Beta"
                // even though 'B' comes before 'a' in raw character order.
                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
            case 1:
                return ComparisonsKt.compareValues(((ProgramEntry) obj).startTime, ((ProgramEntry) obj2).startTime);
            // Kind 1 and every other kind behave the same, ordering program entries by ascending
            // startTime.
            default:
                return ComparisonsKt.compareValues(((ProgramEntry) obj).startTime, ((ProgramEntry) obj2).startTime);
        }
    }

    public KeyComparator(int kind) {
        this.kind = kind;
    }
}
