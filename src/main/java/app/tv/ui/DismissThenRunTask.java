package app.tv.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Dialog button action: closes the dialog, then runs the wrapped action. */
public final class DismissThenRunTask implements Function0<Unit> {
    public final EmojiDialog dialog;
    public final Function0<?> action;

    // The last argument is not used.
    public DismissThenRunTask(EmojiDialog dialog, Function0<?> action, int tag) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final Unit invoke() {
        dialog.dismissDialog();
        action.invoke();
        return Unit.INSTANCE;
    }
}
