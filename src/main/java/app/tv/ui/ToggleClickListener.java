/*
 * Handles clicks on a toggle button by calling MainActivity.setToggle with that button. Kind 0
 * passes false and ActionDispatcher action 3. Any other kind passes true and action 2.
 */
package app.tv.ui;

import android.view.View;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

public final class ToggleClickListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;
    public final TextView button;

    public ToggleClickListener(MainActivity mainActivity, TextView button, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The activity's setToggle receives the clicked button itself, along with the
                // state and the dispatcher to use.
                this.activity.setToggle(this.button, false, new ActionDispatcher(3, this.activity));
                break;
            default:
                this.activity.setToggle(this.button, true, new ActionDispatcher(2, this.activity));
                break;
        }
    }
}
