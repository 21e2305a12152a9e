/*
 * Handles clicks for several player and menu buttons; the button index picks one of ten actions.
 * Most actions either change MainActivity state directly (panel, fullscreen, dimming, auto-next)
 * or call a page function through runWebScript with the && guard, so nothing happens if the page
 * lacks it. Index 1 builds a power-off confirmation dialog in code. Index 4 shows a native
 * picture-in-picture menu when a mini player exists. Any index not handled explicitly sends
 * 'guide'.
 */
package app.tv.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavan.tv.MainActivity;
import com.milavan.tv.R;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class MenuClickListener implements View.OnClickListener {

    public final int button;
    public final MainActivity activity;

    public MenuClickListener(int button, MainActivity mainActivity) {
        this.button = button;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Each instance serves one button, selected by button.
        switch (this.button) {
            case 0:
                // While archiveLive is set, the button returns to live ('ts:live'), and TV devices
                // reset the overlay first. Otherwise it opens the guide.
                if (this.activity.archiveLive) {
                    if (this.activity.isTvDevice()) this.activity.resetOverlay(true, false);
                    this.activity.runWebScript("window.onNativePlayer&&onNativePlayer('ts:live')");
                } else {
                    this.activity.runWebScript("window.onNativePlayer&&onNativePlayer('guide')");
                }
                return;
            case 1:
                final MainActivity mainActivity = this.activity;
                final EmojiDialog dialog = new EmojiDialog(mainActivity);
                final ExoPlayer player = mainActivity.player;
                // Treated as playing unless there is no player, or isPlaying() is false and getPlaybackState() returns 1.
                final boolean playing = player != null && (player.isPlaying() || player.getPlaybackState() != Player.STATE_IDLE);
                // Width must be strictly greater than height, so a square screen gets the portrait
                // layout.
                final boolean landscape = mainActivity.getResources().getDisplayMetrics().widthPixels > mainActivity.getResources().getDisplayMetrics().heightPixels;
                ImageView icon = new ImageView(mainActivity);
                icon.setImageResource(R.drawable.ic_power);
                icon.setBackgroundResource(R.drawable.bg_power_btn);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // 9 dp of padding on every side around the power icon.
                icon.setPadding(dialog.dp(9), dialog.dp(9), dialog.dp(9), dialog.dp(9));
                LinearLayout textColumn = new LinearLayout(mainActivity);
                textColumn.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(mainActivity);
                title.setText("Выключить?");
                title.setTextSize(18.0f);
                title.setTextColor(AppUtils.textColor);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                textColumn.addView(title);
                // The warning line appears only when playback counts as active.
                if (playing) {
                    TextView warning = new TextView(mainActivity);
                    warning.setText("Трансляция будет остановлена.");
                    warning.setTextSize(13.0f);
                    warning.setTextColor(AppUtils.muteColor);
                    warning.setPadding(0, dialog.dp(2), 0, 0);
                    textColumn.addView(warning);
                }
                LinearLayout header = new LinearLayout(mainActivity);
                header.setOrientation(LinearLayout.HORIZONTAL);
                // CENTER_VERTICAL lines the text column up with the 40 dp
                // icon.
                header.setGravity(Gravity.CENTER_VERTICAL);
                // A 40×40 dp icon with a 14 dp gap before the text column.
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dialog.dp(40), dialog.dp(40));
                iconParams.setMarginEnd(dialog.dp(14));
                header.addView(icon, iconParams);
                // Width 0 with weight 1 gives the text column all the width the icon leaves.
                header.addView(textColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                EmojiDialogKt.addFullWidthView(dialog, header);
                Object[] views = new Object[3];
                // Each button wraps its action in DismissThenRunTask with this dialog. Exit runs
                // PlayerActionCallable action 7, and it is the only button created with true.
                TextView exitButton = dialog.createButton("Закрыть приложение", true, new DismissThenRunTask(dialog, new PlayerActionCallable(7, mainActivity), 0));
                exitButton.setTextSize(14.0f);
                views[0] = exitButton;
                // The label depends on autoControls or vodControls, but both labels run action 8.
                TextView closeButton = dialog.createButton(mainActivity.autoControls || mainActivity.vodControls ? "Закрыть плеер" : "На главный экран", false, new DismissThenRunTask(dialog, new PlayerActionCallable(8, mainActivity), 0));
                closeButton.setTextSize(14.0f);
                views[1] = closeButton;
                // Cancel also goes through DismissThenRunTask, with ProbeTask(0) as its action.
                TextView cancelButton = dialog.createButton("Отмена", false, new DismissThenRunTask(dialog, new ProbeTask(0), 0));
                cancelButton.setTextSize(14.0f);
                views[2] = cancelButton;
                // This list order (exit, close, cancel) is the order the buttons appear in the row
                // or column.
                List buttons = ArraysKt.asList(views);
                LinearLayout buttonRow = new LinearLayout(mainActivity);
                buttonRow.setOrientation(!landscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                Iterator it = buttons.iterator();
                // The i < 0 check would fire only if the index wrapped past Integer.MAX_VALUE,
                // which three items never reach.
                for (int i = 0; it.hasNext(); i++) {
                    Object next = it.next();
                    if (i < 0) CollectionsKt.throwIndexOverflow();
                    TextView button = (TextView) next;
                    ViewGroup.MarginLayoutParams layoutParams;
                    // In landscape the buttons share one row equally: width 0, weight 1, 40 dp
                    // high, 10 dp between them. In portrait they stack at full width, 44 dp high,
                    // with 8 dp between.
                    if (landscape) {
                        layoutParams = new LinearLayout.LayoutParams(0, dialog.dp(40), 1.0f);
                        if (i > 0) layoutParams.setMarginStart(dialog.dp(10));
                    } else {
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialog.dp(44));
                        if (i > 0) layoutParams2.topMargin = dialog.dp(8);
                        layoutParams = layoutParams2;
                    }
                    buttonRow.addView(button, layoutParams);
                }
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 16 dp gap between the header and the buttons.
                rowParams.topMargin = dialog.dp(16);
                dialog.container.addView(buttonRow, rowParams);
                // Passes 520 in landscape and 340 otherwise.
                EmojiDialogKt.showDialog(dialog, landscape ? 520 : 340, true);
                return;
            case 2:
                // Flips the flag first, so both refresh calls see the new value.
                this.activity.autoNextEnabled = !this.activity.autoNextEnabled;
                this.activity.updateProgress();
                this.activity.updateControlsVisibility();
                return;
            case 3:
                this.activity.setPanelVisible(false);
                this.activity.runWebScript("window.onNativeKidsMenu&&onNativeKidsMenu()");
                return;
            case 4:
                this.activity.setPanelVisible(false);
                // With no mini player the page is asked to pick one. Otherwise a native dialog
                // offers actions 10 to 13.
                if (this.activity.miniPlayer == null) {
                    this.activity.runWebScript("window.onNativePipPick&&onNativePipPick()");
                    return;
                }
                EmojiDialog pipDialog = new EmojiDialog(this.activity);
                pipDialog.createReactionIcon("\uD83D\uDCFA");
                pipDialog.addTitle("Окошко");
                pipDialog.addCaption(this.activity.miniChannelName);
                MainActivity.addActionButton(pipDialog, "Сменить канал", true, new PlayerActionCallable(10, this.activity));
                MainActivity.addActionButton(pipDialog, "Переместить в другой угол", false, new PlayerActionCallable(11, this.activity));
                // The label follows miniOpen, but the action is always 12.
                MainActivity.addActionButton(pipDialog, this.activity.miniOpen ? "Звук — из основного видео" : "Звук — из окошка", false, new PlayerActionCallable(12, this.activity));
                MainActivity.addActionButton(pipDialog, "Закрыть окошко", false, new PlayerActionCallable(13, this.activity));
                // Passes 480 on TV devices and 380 otherwise.
                EmojiDialogKt.showDialog(pipDialog, this.activity.isTvDevice() ? 480 : 380, true);
                return;
            case 5:
                this.activity.setPanelVisible(false);
                this.activity.setDimmed(true);
                return;
            case 6:
                // Leaves fullscreen natively first, then tells the page with 'exitfs'.
                this.activity.setFullscreen(false);
                this.activity.runWebScript("window.onNativePlayer&&onNativePlayer('exitfs')");
                return;
            case 7:
                this.activity.setDimmed(false);
                return;
            case 8:
                this.activity.showDeviceList();
                return;
            default:
                // Same message as case 0 when archiveLive is false.
                this.activity.runWebScript("window.onNativePlayer&&onNativePlayer('guide')");
                return;
        }
    }
}
