/*
 * Maps an index to a marker character: ● for the selected index, | for index 0 otherwise, and ·
 * for the rest.
 */
package app.tv.ui;

import kotlin.jvm.functions.Function1;

public final class SelectionMarker implements Function1 {
    public final int selected;

    public SelectionMarker(int selected) {
        this.selected = selected;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int index = (Integer) obj;
        int selected = this.selected;
        // The selected check runs first, so when selected is 0, index 0 shows ● rather than |.
        return index == selected ? "●" : index == 0 ? "|" : "·";
    }
}
