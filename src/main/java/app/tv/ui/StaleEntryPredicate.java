/*
 * Kotlin predicate over a map entry whose value holds ProgramEntry items. The value is cast to
 * ArrayList, so any other list type throws ClassCastException. Only the final element's endTime is
 * compared, so the list's order decides which programme counts.
 */
package app.tv.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Matches map entries whose programme list is empty or whose last programme ended before the cutoff
public final class StaleEntryPredicate implements Function1 {

    public final long cutoff;

    public StaleEntryPredicate(long cutoff) {
        this.cutoff = cutoff;
    }

    @Override
    public Object invoke(Object o) {
        Map.Entry entry = (Map.Entry) o;
        Intrinsics.checkNotNullParameter(entry, "en");
        if (!((ArrayList) entry.getValue()).isEmpty()) {
            Object value = entry.getValue();
            Intrinsics.checkNotNullExpressionValue(value, "<get-value>(...)");
            // The test is strict: with a cutoff of 1000, an end of 999 matches and an end of 1000
            // does not.
            if (((ProgramEntry) CollectionsKt.last((List) value)).endTime < cutoff)
                return true;
        } else {
            return true;
        }
        return false;
    }
}
