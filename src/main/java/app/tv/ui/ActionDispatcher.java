/*
 * Routes several MainActivity actions through one Function1 chosen by type: a parental PIN check,
 * a web notice, a brightness and contrast dialog, an audio and subtitle dialog, two setters that
 * the brightness dialog writes through, and a QR result handed to the page. The argument's type
 * differs per case (String, Function0, Integer or Barcode) and is cast without a check, so a
 * mismatched argument throws ClassCastException. Case 0 returns an error text or null, case 1
 * returns null, and every other case returns Unit.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import java.util.ArrayList;

import androidx.media3.common.C;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.common.collect.ImmutableList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import com.google.mlkit.vision.barcode.common.Barcode;

public final class ActionDispatcher implements Function1 {
    public final int type;
    public final MainActivity activity;

    public ActionDispatcher(int type, MainActivity mainActivity) {
        this.type = type;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object arg) {
        int type = this.type;
        String error = null;
        int defaultWidth = 400;
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        switch (type) {
            case 0: {
                String pin = (String) arg;
                Intrinsics.checkNotNullParameter(pin, "p");
                // The entered PIN is salted with the stored salt and hashed by
                // MainActivity.hashPin, and the result must equal the stored hash; areEqual
                // compares null-safely.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("kalisha_tv_parent", Context.MODE_PRIVATE);
                String salt = sharedPreferences.getString("s", "");
                if (!Intrinsics.areEqual(MainActivity.hashPin(pin, salt == null ? "" : salt), sharedPreferences.getString("h", ""))) {
                    error = "Неверный PIN";
                } else {
                    View webView = activity.webView;
                    if (webView == null) {
                        // An unset web view throws UninitializedPropertyAccessException here, so
                        // the throw after it is never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    // The success work is posted to the web view's queue rather than run now, and
                    // the null return tells the caller the PIN was accepted.
                    webView.post(new MainActivityAction(4, activity));
                }
                return error;
            }
            case 1: {
                String message = (String) arg;
                Intrinsics.checkNotNullParameter(message, "p1");
                View webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // The notice is posted to the web view's queue, and this case returns null at
                // once.
                webView.post(new WebNoticeTask(activity, message, 0));
                return null;
            }
            case 2: {
                Function0 onDismissed = (Function0) arg;
                Intrinsics.checkNotNullParameter(onDismissed, "e");
                // A one-slot array holds the reset button so that addButtonRow can take it as an
                // array.
                TextView[] buttons = new TextView[1];
                activity.prepareForDialog();
                EmojiDialog dialog = new EmojiDialog(activity);
                dialog.createReactionIcon("☀");
                dialog.addTitle("Яркость и контрастность");
                dialog.addCaption("Влево и вправо меняют, вверх и вниз переходят между строками");
                ArrayList rows = new ArrayList();
                // Full width, natural height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // This one params object lays out both slider rows.
                layoutParams.topMargin = dialog.dp(8);
                TextView brightnessRow;
                // Each row reads through PlayerActionCallable 14 or 15 and writes through dispatcher type
                // 4 or 5, which set brightness and contrast.
                brightnessRow = MainActivity.addSliderRow(activity, dialog, rows, "Яркость", new PlayerActionCallable(14, activity), new ActionDispatcher(4, activity));
                ViewGroup container = dialog.container;
                container.addView(brightnessRow, layoutParams);
                container.addView(MainActivity.addSliderRow(activity, dialog, rows, "Контрастность", new PlayerActionCallable(15, activity), new ActionDispatcher(5, activity)), layoutParams);
                buttons[0] = dialog.createButton("Сбросить", false, () -> {
                    // «Сбросить»: both values back to 0, saved and applied, and both row labels redrawn.
                    activity.brightness = 0;
                    activity.contrast = 0;
                    activity.uiPrefs.getValue().edit().putInt("pic_b", 0).putInt("pic_c", 0).apply();
                    activity.updateVideoSurface();
                    // rows.get(0) and rows.get(1) are taken as the brightness and contrast labels,
                    // so addSliderRow must have added them in that order.
                    MainActivity.bindScaleLabel((TextView) rows.get(0), "Яркость", new PlayerActionCallable(14, activity));
                    MainActivity.bindScaleLabel((TextView) rows.get(1), "Контрастность", new PlayerActionCallable(15, activity));
                    return unit;
                });
                dialog.addButtonRow(buttons);
                // The caller's onDismissed goes to the dismiss listener, so it is tied to the
                // dialog closing rather than run here.
                dialog.dialog.setOnDismissListener(new DismissListener(1, onDismissed));
                // The dialog is 560 wide on TV devices and otherwise defaultWidth, 400.
                EmojiDialogKt.showDialog(dialog, activity.isTvDevice() ? 560 : defaultWidth, true);
                return unit;
            }
            case 3: {
                Function0 onDismissed = (Function0) arg;
                Intrinsics.checkNotNullParameter(onDismissed, "e");
                ExoPlayer player = activity.player;
                // With no player, nothing is shown and onDismissed is never handed on, but Unit is
                // still returned.
                if (player != null) {
                    EmojiDialog dialog = new EmojiDialog(activity);
                    dialog.createReactionIcon("♫");
                    dialog.addTitle("Звук и субтитры");
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Audio and text tracks each get their own group, under the keys "a" and "s".
                    MainActivity.addTrackGroup(player, dialog, layoutParams2, activity, "Звук", C.TRACK_TYPE_AUDIO, "a", false);
                    MainActivity.addTrackGroup(player, dialog, layoutParams2, activity, "Субтитры", C.TRACK_TYPE_TEXT, "s", true);
                    ImmutableList groups = player.getCurrentTracks().getGroups();
                    Intrinsics.checkNotNullExpressionValue(groups, "getGroups(...)");
                    // Breaking out of the labeled block skips the "no choice" caption once any
                    // group has an audio or text track type, the types given to addTrackGroup. Empty groups
                    // show the caption.
                    findChoice: {
                        if (!groups.isEmpty()) {
                            int size = groups.size();
                            for (int groupIndex = 0; groupIndex < size; groupIndex++) {
                                int trackType = ((Tracks.Group) groups.get(groupIndex)).getType();
                                if (trackType == C.TRACK_TYPE_AUDIO || trackType == C.TRACK_TYPE_TEXT) break findChoice;
                            }
                        }
                        dialog.addCaption("У этого видео нет выбора звука и субтитров");
                    }
                    dialog.addButtonRow(dialog.createButton("Закрыть", false, new ControllerAction(dialog, 3)));
                    dialog.dialog.setOnDismissListener(new DismissListener(0, onDismissed));
                    // The dialog is 520 wide on TV devices and otherwise 400.
                    int width = activity.isTvDevice() ? 520 : defaultWidth;
                    EmojiDialogKt.showDialog(dialog, width, true);
                }
                return unit;
            }
            case 4:
                // Only stores the value: nothing is saved or redrawn here, unlike the reset
                // action. Unboxing a null argument throws NullPointerException.
                activity.brightness = (Integer) arg;
                return unit;
            case 5:
                activity.contrast = (Integer) arg;
                return unit;
            default: {
                // Any type outside 0 to 5 lands here.
                String qrText = ((Barcode) arg).getRawValue();
                if (qrText != null) {
                    // JSONObject.quote turns the raw text into a quoted script string with its
                    // quotes and line breaks escaped, and the call runs only if the page defines
                    // onNativeQr. A null raw value sends nothing.
                    String script = "window.onNativeQr&&onNativeQr(" + JSONObject.quote(qrText) + ")";
                    activity.runWebScript(script);
                }
                return unit;
            }
        }
    }
}
