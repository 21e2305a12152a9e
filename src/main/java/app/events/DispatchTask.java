/*
 * Runs one of three deferred actions chosen by kind: delivering a queued player event to a
 * snapshot of listener holders, posting a notification, or carrying out one step of playback
 * recovery. The recovery step first checks whether playback has already resumed. It then retries,
 * alternating between a web-layer script and a direct player restore, and shows or refreshes a
 * recovery dialog built from a DiagnosisResult. The dialog and its text views are stored on the
 * activity, so later runs update that dialog in place instead of building a second one.
 */
package app.events;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavan.tv.MainActivity;
import com.milavan.tv.R;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.ExoPlayer;
import app.tv.ui.DiagnosisResult;
import app.tv.ui.AppUtils;
import app.tv.ui.DismissHandler;
import app.tv.ui.EmojiDialog;
import app.tv.ui.EmojiDialogKt;
import kotlin.jvm.functions.Function0;
import app.tv.ui.CappedScrollView;
import app.tv.ui.MappedValueFunction;
import app.tv.ui.PlayerActionCallable;
import kotlin.collections.CollectionsKt;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run: 0 is event delivery, 1 is a notification, and any other value is
     * the recovery step. The other three fields are cast according to this value, so a mismatched
     * kind fails with a ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final int argument;
    public final Object payload;
    /**
     * Always builds a recovery task (kind 2); attempt is the retry counter whose parity picks the
     * retry method.
     */
    public DispatchTask(MainActivity activity, DiagnosisResult result, int attempt) {
        kind = 2;
        target = activity;
        payload = result;
        argument = attempt;}
    /**
     * The caller must pass target and payload of the types the chosen kind expects.
     */
    public DispatchTask(Object target, int argument, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.payload = payload;}
    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                CopyOnWriteArraySet<ListenerHolder> listenerHolders = (CopyOnWriteArraySet<ListenerHolder>) target;
                // A flag of -1 means the event invokes listeners without recording a flag.
                int eventFlag = argument;
                ListenerSet.Event event = (ListenerSet.Event) payload;
                for (Iterator<ListenerHolder> iterator = listenerHolders.iterator(); iterator.hasNext(); ) {
                    ListenerHolder listenerHolder = iterator.next();
                    // Holders marked released by EventDispatcher.release are skipped, even though
                    // they are still present in this snapshot.
                    if (!listenerHolder.released) {
                        if (eventFlag != -1) {
                            listenerHolder.buffer.add(eventFlag);
                        }
                        // Marks the holder pending so that release can deliver its collected flags
                        // in a final onEvent call.
                        listenerHolder.pending = true;
                        event.invoke(listenerHolder.listener);
                    }
                }
            }
            // The argument serves as the notification id, so posting again with the same id
            // replaces the earlier notification.
            case 1 -> {
                ((android.app.NotificationManager) target).notify(argument, (android.app.Notification) payload);
            }
            default -> {
                final MainActivity main = (MainActivity) target;
                final DiagnosisResult d = (DiagnosisResult) payload;
                final int kick = argument;
                // The task becomes a no-op once recovery has ended or no diagnosis is available.
                if (!main.recovering || d == null) return;
                ExoPlayer player = main.player;
                if (player == null) return;
                // Playback has already resumed, so recovery is stopped and no dialog is shown.
                if (player.isPlaying()) {
                    main.stopRecovery(true);
                    return;
                }
                // Причины, при которых сети нет вовсе.
                boolean netDown = d.reason.equals("no_network") || d.reason.equals("no_internet") ||
                    d.reason.equals("provider_dns") || d.reason.equals("provider_down");
                // While the network is down, no retry is attempted and only the dialog text
                // changes.
                if (!netDown) {
                    // Чётные попытки — через веб-слой, нечётные — напрямую.
                    main.lastInteraction = System.currentTimeMillis();
                    // For example, kick 4 runs the web script and kick 3 calls restorePlayer.
                    if (kick % 2 == 0) {
                        main.runWebScript(
                            "window.onNativePlayer&&onNativePlayer('resurface')");
                    } else {
                        main.restorePlayer(player);
                    }
                }
                // The retry above still runs, but the dialog stays hidden for 120000 ms after the
                // user dismissed it.
                if (System.currentTimeMillis() - main.recoveryDismissedAt < 120000) return;
                if (main.seniorMode) return;
                boolean isTv = main.isTvDevice();
                int bulletColor = AppUtils.muteColor;
                CharSequence desc;
                if (isTv) {
                    // On TV the steps are joined with plain newlines; a limit of -1 disables
                    // truncation, so the "..." marker never appears.
                    desc = CollectionsKt.joinToString(d.steps, "\n", "", "", -1, "...",
                        new MappedValueFunction(3));
                } else {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    int iChan = 0;
                    for (Object item : d.steps) {
                        // Guards against the int counter wrapping negative; throwIndexOverflow
                        // throws, so the following throw is never reached.
                        if (iChan++ < 0) {CollectionsKt.throwIndexOverflow();throw null;}
                        String line = (String) item;
                        int s = sb.length();
                        sb.append(line);
                        // The bullet gap is 10 dp converted to pixels, for example 20 px at
                        // density 2.0. The span covers only the line just appended.
                        sb.setSpan(new BulletSpan((int)(10 * main.getResources()
                            .getDisplayMetrics().density), bulletColor), s, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A newline is added after every step except the last: with three steps,
                        // newlines follow the first two only.
                        if (iChan - 1 < d.steps.size() - 1) sb.append("\n");
                    }
                    desc = sb;
                }
                // The status line includes the attempt number only when a retry was actually
                // attempted.
                String statusLine = netDown
                    ? "Жду, пока связь появится. Проверяю каждые несколько секунд…"
                    : "Пробую восстановить связь сам… попытка " + kick;

                // Updates the existing dialog in place, skipping any view reference that is null,
                // and returns without building a new dialog.
                if (main.recoveryDialog != null) {
                    if (main.recoveryTitle != null) main.recoveryTitle.setText(d.title);
                    if (main.recoveryMessage != null) main.recoveryMessage.setText(d.message);
                    if (main.recoveryBullets != null) main.recoveryBullets.setText(desc);
                    if (main.recoveryStatus != null) main.recoveryStatus.setText(statusLine);
                    return;
                }

                EmojiDialog dlg = new EmojiDialog(main);
                boolean hor = main.isTvDevice();

                LinearLayout row = new LinearLayout(main);
                // TV lays out image and text side by side; other devices stack them vertically.
                row.setOrientation(hor
                    ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                // Картинка и тексты: на ТВ в ряд, на телефоне столбиком.
                row.setGravity(hor ? Gravity.CENTER_VERTICAL
                    : Gravity.CENTER_HORIZONTAL);

                ImageView teaser = new ImageView(main);
                teaser.setScaleType(ImageView.ScaleType.FIT_CENTER);
                teaser.setImageResource(R.drawable.rc_fix_antenna);
                // On TV the image is 170 by 240 dp with a right margin before the text column;
                // otherwise it is 150 dp square with a bottom margin.
                LinearLayout.LayoutParams rect = hor
                    ? new LinearLayout.LayoutParams(dlg.dp(170), dlg.dp(240))
                    : new LinearLayout.LayoutParams(dlg.dp(150), dlg.dp(150));
                if (hor) rect.rightMargin = dlg.dp(18);
                else rect.bottomMargin = dlg.dp(8);
                row.addView(teaser, rect);

                LinearLayout col = new LinearLayout(main);
                col.setOrientation(LinearLayout.VERTICAL);

                TextView headline = new TextView(main);
                headline.setText(d.title);
                headline.setTextColor(AppUtils.textColor);
                headline.setTextSize(hor ? 24 : 22);
                headline.setTypeface(AppUtils.getBoldFont(main));
                if (!hor) headline.setGravity(Gravity.CENTER_HORIZONTAL);

                TextView blurb = new TextView(main);
                blurb.setText(d.message);
                blurb.setTextColor(AppUtils.textColor);
                blurb.setTextSize(16);
                blurb.setTypeface(AppUtils.getRegularFont(main));
                blurb.setLineSpacing(0, hor ? 1.15f : 1.2f);
                blurb.setPadding(0, dlg.dp(8), 0, dlg.dp(10));
                if (!hor) blurb.setGravity(Gravity.CENTER_HORIZONTAL);

                TextView bullets = new TextView(main);
                bullets.setText(desc);
                bullets.setTextColor(AppUtils.muteColor);
                bullets.setTextSize(hor ? 15 : 14.5f);
                bullets.setTypeface(AppUtils.getRegularFont(main));
                bullets.setLineSpacing(0, hor ? 1.15f : 1.2f);
                // Only the stacked phone layout gives the bullet list padding and a rounded card
                // background with a 14 dp radius.
                if (!hor) {
                    bullets.setPadding(dlg.dp(14), dlg.dp(12), dlg.dp(14), dlg.dp(12));
                    GradientDrawable bg = new GradientDrawable();
                    bg.setCornerRadius(14 * bullets.getResources()
                        .getDisplayMetrics().density);
                    bg.setColor(AppUtils.cardAltColor);
                    bullets.setBackground(bg);
                }

                TextView statusLabel = new TextView(main);
                statusLabel.setText(statusLine);
                statusLabel.setTextColor(main.isTvDevice()
                    ? 0xFF7FD6A8 : 0xFF2E9E6B);
                statusLabel.setTextSize(hor ? 15 : 14);
                statusLabel.setTypeface(AppUtils.getBoldFont(main));
                statusLabel.setPadding(0, dlg.dp(12), 0, 0);
                if (!hor) statusLabel.setGravity(Gravity.CENTER_HORIZONTAL);

                col.addView(headline);
                col.addView(blurb);
                col.addView(bullets);
                col.addView(statusLabel);
                // On TV a width of 0 with weight 1 lets the text column fill whatever space the
                // image leaves.
                row.addView(col, hor
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

                if (hor) {
                    dlg.container.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    // На телефоне блок заворачивается в прокрутку.
                    CappedScrollView wrap = new CappedScrollView(main);
                    wrap.setVerticalScrollBarEnabled(false);
                    wrap.addView(row);
                    dlg.container.addView(wrap, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // Creates the retry button from dlg.createButton, passing true and a
                // PlayerActionCallable tied to the activity.
                TextView btn = dlg.createButton("Проверить ещё раз", true,
                    (Function0) new PlayerActionCallable(9, main));
                btn.setTextSize(19);
                LinearLayout btnRow = dlg.wrapButton(btn);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dlg.dp(58));
                buttonParams.topMargin = dlg.dp(14);
                dlg.container.addView(btnRow, buttonParams);

                // These references let the next run update the open dialog through the branch
                // above instead of creating a new one.
                main.recoveryTitle = headline;
                main.recoveryMessage = blurb;
                main.recoveryBullets = bullets;
                main.recoveryStatus = statusLabel;
                main.recoveryDialog = dlg;
                // The dismiss handler receives both the activity and this dialog.
                dlg.dialog.setOnDismissListener(new DismissHandler(2, main, dlg));
                // Passes 820 on TV and 420 otherwise, together with true, to showDialog.
                EmojiDialogKt.showDialog(dlg, main.isTvDevice() ? 820 : 420, true);
            }
        }
    }
}
