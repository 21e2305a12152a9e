package app.tv.ui;

import com.milavan.tv.MainActivity;

public final class SetBoundsTask implements Runnable {
    public final MainActivity activity;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public SetBoundsTask(MainActivity activity, int left, int top, int right, int bottom) {
        this.activity = activity;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void run() {
        // A new array in the order left, top, right, bottom replaces playerRect rather than
        // changing the old one.
        int[] bounds = new int[4];
        bounds[0] = this.left;
        bounds[1] = this.top;
        bounds[2] = this.right;
        bounds[3] = this.bottom;
        MainActivity mainActivity = this.activity;
        mainActivity.playerRect = bounds;
        // Runs after the assignment so it reads the new bounds.
        mainActivity.updatePlayerLayout();
    }
}
