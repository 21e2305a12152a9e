package app.tv.ui;

import android.view.View;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

public final class ToggleClickListener implements View.OnClickListener {

    public final int $r8$classId;
    public final MainActivity this$0;
    public final TextView $it;

    public ToggleClickListener(MainActivity mainActivity, TextView textView, int i) {
        this.$r8$classId = i;
        this.this$0 = mainActivity;
        this.$it = textView;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 passes false with dispatcher action 3. Any other mode passes true with action 2.
        switch (this.$r8$classId) {
            case 0:
                this.this$0.setToggle(this.$it, false, new ActionDispatcher(3, this.this$0));
                break;
            default:
                this.this$0.setToggle(this.$it, true, new ActionDispatcher(2, this.this$0));
                break;
        }
    }
}
