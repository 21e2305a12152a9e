package app.tv.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavan.tv.MainActivity;
import com.milavan.tv.R;

import androidx.media3.exoplayer.ExoPlayer;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class MenuClickListener implements View.OnClickListener {

    public final int $r8$classId;
    public final MainActivity this$0;

    public MenuClickListener(int i, MainActivity mainActivity) {
        this.$r8$classId = i;
        this.this$0 = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Each instance serves one button, selected by $r8$classId.
        switch (this.$r8$classId) {
            case 0:
                // With controls locked: on TV the overlay is reset first, then the page is asked
                // for 'ts:live'. Otherwise the guide opens.
                if (this.this$0.archiveLive) {
                    if (this.this$0.isTvDevice()) this.this$0.resetOverlay(true, false);
                    this.this$0.runWebScript("window.onNativePlayer&&onNativePlayer('ts:live')");
                } else {
                    this.this$0.runWebScript("window.onNativePlayer&&onNativePlayer('guide')");
                }
                return;
            case 1:
                // Builds and shows the exit-confirmation dialog.
                final MainActivity mainActivity = this.this$0;
                final EmojiDialog dialog = new EmojiDialog(mainActivity);
                final ExoPlayer player = mainActivity.player;
                // Treated as playing unless there is no player, or isPlaying() is false and getPlaybackState() returns 1.
                final boolean playing = player != null && (player.isPlaying() || player.getPlaybackState() != 1);
                // Landscape puts the three buttons in one row. Portrait stacks them.
                final boolean landscape = mainActivity.getResources().getDisplayMetrics().widthPixels > mainActivity.getResources().getDisplayMetrics().heightPixels;
                ImageView imageView = new ImageView(mainActivity);
                imageView.setImageResource(R.drawable.ic_power);
                imageView.setBackgroundResource(R.drawable.bg_power_btn);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(dialog.dp(9), dialog.dp(9), dialog.dp(9), dialog.dp(9));
                LinearLayout linearLayout = new LinearLayout(mainActivity);
                linearLayout.setOrientation(1);
                TextView textView = new TextView(mainActivity);
                textView.setText("Выключить?");
                textView.setTextSize(18.0f);
                textView.setTextColor(AppUtils.textColor);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                linearLayout.addView(textView);
                // The warning line appears only when something is playing.
                if (playing) {
                    TextView textView2 = new TextView(mainActivity);
                    textView2.setText("Трансляция будет остановлена.");
                    textView2.setTextSize(13.0f);
                    textView2.setTextColor(AppUtils.muteColor);
                    textView2.setPadding(0, dialog.dp(2), 0, 0);
                    linearLayout.addView(textView2);
                }
                LinearLayout linearLayout2 = new LinearLayout(mainActivity);
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                // 16 is Gravity.CENTER_VERTICAL, which lines the text column up with the 40 dp
                // icon.
                linearLayout2.setGravity(16);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(dialog.dp(40), dialog.dp(40));
                layoutParams3.setMarginEnd(dialog.dp(14));
                linearLayout2.addView(imageView, layoutParams3);
                // Width 0 with weight 1 gives the text column all width left after the icon and
                // its 14 dp margin.
                linearLayout2.addView(linearLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
                EmojiDialogKt.addFullWidthView(dialog, linearLayout2);
                Object[] views = new Object[3];
                TextView textView3 = dialog.createButton("Закрыть приложение", true, new ConditionalResultTask(dialog, new PlayerActionCallable(7, mainActivity), 0));
                textView3.setTextSize(14.0f);
                views[0] = textView3;
                // The label depends on autoControls or vodControls, but both labels run action 8.
                TextView textView4 = dialog.createButton(mainActivity.autoControls || mainActivity.vodControls ? "Закрыть плеер" : "На главный экран", false, new ConditionalResultTask(dialog, new PlayerActionCallable(8, mainActivity), 0));
                textView4.setTextSize(14.0f);
                views[1] = textView4;
                TextView textView5 = dialog.createButton("Отмена", false, new ConditionalResultTask(dialog, new ProbeTask(0), 0));
                textView5.setTextSize(14.0f);
                views[2] = textView5;
                List listOf = ArraysKt.asList(views);
                LinearLayout linearLayout3 = new LinearLayout(mainActivity);
                linearLayout3.setOrientation(!landscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                Iterator it = listOf.iterator();
                for (int i = 0; it.hasNext(); i++) {
                    Object next = it.next();
                    // Guards the counter against int wraparound. With three buttons it never
                    // fires.
                    if (i < 0) CollectionsKt.throwIndexOverflow();
                    TextView textView6 = (TextView) next;
                    ViewGroup.MarginLayoutParams layoutParams;
                    // Landscape: equal-weight 40 dp buttons with 10 dp between them. Portrait:
                    // full-width 44 dp buttons with 8 dp above every one but the first.
                    if (landscape) {
                        layoutParams = new LinearLayout.LayoutParams(0, dialog.dp(40), 1.0f);
                        if (i > 0) layoutParams.setMarginStart(dialog.dp(10));
                    } else {
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, dialog.dp(44));
                        if (i > 0) layoutParams2.topMargin = dialog.dp(8);
                        layoutParams = layoutParams2;
                    }
                    linearLayout3.addView(textView6, layoutParams);
                }
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams4.topMargin = dialog.dp(16);
                dialog.container.addView(linearLayout3, layoutParams4);
                EmojiDialogKt.showDialog(dialog, landscape ? 520 : 340, true);
                return;
            case 2:
                // Flips auto-next, then redraws progress and controls so both reflect the new
                // value.
                this.this$0.autoNextEnabled = !this.this$0.autoNextEnabled;
                this.this$0.updateProgress();
                this.this$0.updateControlsVisibility();
                return;
            case 3:
                this.this$0.setPanelVisible(false);
                this.this$0.runWebScript("window.onNativeKidsMenu&&onNativeKidsMenu()");
                return;
            case 4:
                this.this$0.setPanelVisible(false);
                // Without a secondary player, the page picks a channel. With one, the native
                // options dialog is shown.
                if (this.this$0.miniPlayer == null) {
                    this.this$0.runWebScript("window.onNativePipPick&&onNativePipPick()");
                    return;
                }
                EmojiDialog pipDialog = new EmojiDialog(this.this$0);
                pipDialog.createReactionIcon("\uD83D\uDCFA");
                pipDialog.addTitle("Окошко");
                pipDialog.addCaption(this.this$0.miniChannelName);
                MainActivity.addActionButton(pipDialog, "Сменить канал", true, new PlayerActionCallable(10, this.this$0));
                MainActivity.addActionButton(pipDialog, "Переместить в другой угол", false, new PlayerActionCallable(11, this.this$0));
                // The label shows where sound will come from after tapping, based on miniOpen.
                MainActivity.addActionButton(pipDialog, this.this$0.miniOpen ? "Звук — из основного видео" : "Звук — из окошка", false, new PlayerActionCallable(12, this.this$0));
                MainActivity.addActionButton(pipDialog, "Закрыть окошко", false, new PlayerActionCallable(13, this.this$0));
                EmojiDialogKt.showDialog(pipDialog, this.this$0.isTvDevice() ? 480 : 380, true);
                return;
            case 5:
                // Hides the panel and dims the screen.
                this.this$0.setPanelVisible(false);
                this.this$0.setDimmed(true);
                return;
            case 6:
                // Leaves fullscreen natively before telling the page, so both agree.
                this.this$0.setFullscreen(false);
                this.this$0.runWebScript("window.onNativePlayer&&onNativePlayer('exitfs')");
                return;
            case 7:
                this.this$0.setDimmed(false);
                return;
            case 8:
                this.this$0.showDeviceList();
                return;
            default:
                this.this$0.runWebScript("window.onNativePlayer&&onNativePlayer('guide')");
                return;
        }
    }
}
