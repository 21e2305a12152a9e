package app.tv.ui;

import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActivityTask implements Runnable {
    public final int action;
    public final boolean enabled;
    public final Object value;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, ExoPlayer player, boolean enabled) {
        this.action = 6;
        this.enabled = enabled;
        this.value = player;
        this.activity = mainActivity;
    }

    public MainActivityTask(MainActivity mainActivity, String text, boolean enabled) {
        this.action = 5;
        this.activity = mainActivity;
        this.enabled = enabled;
        this.value = text;
    }

    public MainActivityTask(MainActivity mainActivity, String text, boolean enabled, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.value = text;
        this.enabled = enabled;
    }

    public MainActivityTask(String text, MainActivity mainActivity, boolean enabled, int action) {
        this.action = action;
        this.value = text;
        this.activity = mainActivity;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        int kind = this.action;
        MainActivity mainActivity = this.activity;
        Object value = this.value;
        boolean enabled = this.enabled;
        switch (kind) {
            case 0:
                String color = (String) value;
                try {
                    int parseColor = Color.parseColor(color);
                    WebView webView = mainActivity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    webView.setBackgroundColor(parseColor);
                    mainActivity.getWindow().setStatusBarColor(parseColor);
                    mainActivity.getWindow().setNavigationBarColor(parseColor);
                    Window window = mainActivity.getWindow();
                    WebView webView2 = mainActivity.webView;
                    if (webView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    WindowInsetsControllerCompat barsController = WindowCompat.getInsetsController(window, webView2);
                    barsController.setAppearanceLightStatusBars(enabled);
                    barsController.setAppearanceLightNavigationBars(enabled);
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                String text = (String) value;
                EmojiDialog emojiDialog = new EmojiDialog(mainActivity);
                emojiDialog.createReactionIcon("☺");
                emojiDialog.addTitle("Для ребёнка");
                emojiDialog.addCaption(text.concat(enabled ? "\nСейчас показывается ребёнку" : "\nСейчас скрыт от ребёнка"));
                TextView button = emojiDialog.createButton(enabled ? "Спрятать от ребёнка" : "Показать ребёнку", true, new KidsModeToggleAction(emojiDialog, mainActivity, enabled));
                button.setTextSize(16.0f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, emojiDialog.dp(48));
                layoutParams.topMargin = emojiDialog.dp(8);
                emojiDialog.container.addView(button, layoutParams);
                EmojiDialogKt.showDialog(emojiDialog, mainActivity.isLargeScreen() ? 480 : 380, true);
                return;
            case 2:
                Long programId = StringsKt.toLongOrNull((String) value);
                if (programId != null) {
                    long longValue = programId.longValue();
                    mainActivity.reminderStates.put(Long.valueOf(longValue), Boolean.valueOf(enabled));
                    int position = mainActivity.programIds.indexOf(Long.valueOf(longValue));
                    if (position >= 0) {
                        mainActivity.programReminders.set(position, enabled);
                        mainActivity.reminderMarks.get(position).setVisibility(enabled ? View.VISIBLE : View.GONE);
                        if (position == mainActivity.selectedProgram) {
                            TextView infoView = mainActivity.programInfoView;
                            if (infoView != null) {
                                infoView.setText(mainActivity.describeProgram(position));
                            }
                        }
                    }
                    TextView labelView = mainActivity.reminderLabels.get(Long.valueOf(longValue));
                    if (labelView != null) {
                        labelView.setText(enabled ? "🔔 жду" : "скоро");
                    }
                    Toast.makeText(mainActivity, enabled ? "Напоминание поставлено" : "Напоминание снято", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 3:
                String title = (String) value;
                CharSequence charSequence = title;
                // Text after the \u0001 separator is stored separately from the title.
                int separator = StringsKt.indexOf(charSequence, (char) 1, 0, false);
                String subtitle = separator >= 0 ? StringsKt.trim(title.substring(separator + 1)).toString() : "";
                mainActivity.titleSuffix = subtitle;
                if (separator >= 0) {
                    title = title.substring(0, separator);
                    Intrinsics.checkNotNullExpressionValue(title, "substring(...)");
                    charSequence = title;
                }
                mainActivity.playerTitle = title;
                TextView titleText = mainActivity.titleView;
                if (titleText != null) {
                    titleText.setText(mainActivity.isLargeScreen() ? mainActivity.formatTitle(title) : charSequence);
                }
                if (enabled) {
                    mainActivity.refreshOverlay();
                }
                if (enabled && mainActivity.fullscreen) {
                    mainActivity.showFullscreenInfo();
                    return;
                } else {
                    mainActivity.updateControls();
                    return;
                }
            case 4:
                String query = (String) value;
                Runnable hideBanner = mainActivity.hideFilmSearchBanner;
                if (!enabled || mainActivity.filmSearchBanner == null || !Intrinsics.areEqual(mainActivity.filmSearchUrl, mainActivity.streamUrl)) {
                    if (enabled) {
                        mainActivity.onSearchStarted();
                    } else {
                        mainActivity.onSearchFinished();
                    }
                    if (enabled || StringsKt.isBlank(query) || !mainActivity.isOverlayAllowed() || mainActivity.seniorMode) {
                        if (enabled && mainActivity.isOverlayAllowed() && !mainActivity.seniorMode) {
                            mainActivity.filmSearchQuery = query;
                            float density = mainActivity.getResources().getDisplayMetrics().density;
                            LinearLayout searchingRow = mainActivity.createOverlayRow();
                            ImageView imageView = new ImageView(mainActivity);
                            ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
                            imageView.setScaleType(scaleType);
                            mainActivity.loadIcon("search_binoculars", imageView);
                            searchingRow.addView(imageView, new LinearLayout.LayoutParams((int) (90 * density), (int) (90 * density)));
                            ProgressBar progressBar = new ProgressBar(mainActivity);
                            progressBar.setIndeterminate(true);
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density));
                            layoutParams2.leftMargin = (int) (14 * density);
                            searchingRow.addView(progressBar, layoutParams2);
                            TextView searchingText = new TextView(mainActivity);
                            searchingText.setText("Ищу информацию о передаче\n«" + query + "»…");
                            searchingText.setTextColor(Color.WHITE);
                            searchingText.setTextSize(20.0f);
                            searchingText.setMaxLines(3);
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
                            layoutParams3.leftMargin = (int) (16 * density);
                            searchingRow.addView(searchingText, layoutParams3);
                            ViewGroup root = mainActivity.root;
                            if (root == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("root");
                                throw null;
                            }
                            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START);
                            layoutParams4.topMargin = (int) (78 * density);
                            layoutParams4.leftMargin = (int) (26 * density);
                            root.addView(searchingRow, layoutParams4);
                            mainActivity.filmSearchBanner = searchingRow;
                            mainActivity.filmSearchUrl = mainActivity.streamUrl;
                            mainActivity.cameraActive = false;
                            WebView webView = mainActivity.webView;
                            if (webView != null) {
                                webView.postDelayed(hideBanner, 30000L);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("web");
                                throw null;
                            }
                        }
                        return;
                    }
                    float density = mainActivity.getResources().getDisplayMetrics().density;
                    LinearLayout notFoundRow = mainActivity.createOverlayRow();
                    TextView notFoundText = new TextView(mainActivity);
                    notFoundText.setText("Информации о передаче\n«" + query + "» не нашёл");
                    notFoundText.setTextColor(Color.WHITE);
                    notFoundText.setTextSize(18.0f);
                    notFoundText.setMaxLines(3);
                    notFoundRow.addView(notFoundText);
                    ViewGroup root = mainActivity.root;
                    if (root == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        throw null;
                    }
                    FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START);
                    layoutParams5.topMargin = (int) (78 * density);
                    layoutParams5.leftMargin = (int) (26 * density);
                    root.addView(notFoundRow, layoutParams5);
                    mainActivity.filmSearchBanner = notFoundRow;
                    WebView webView = mainActivity.webView;
                    if (webView != null) {
                        webView.postDelayed(hideBanner, 3500L);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                }
                return;
            case 5:
                String sleepText = (String) value;
                View autoNext = mainActivity.autoNextButton;
                if (autoNext != null) {
                    autoNext.setBackgroundColor(enabled ? -11764225 : -1728053248);
                }
                TextView sleepLabel = mainActivity.sleepButton;
                if (sleepLabel != null) {
                    String label = StringsKt.trim(StringsKt.replace(sleepText, "☾", "", false)).toString();
                    if (label.length() == 0) {
                        label = "Сон";
                    }
                    sleepLabel.setText(label);
                }
                View sleepBackground = mainActivity.sleepButton;
                if (sleepBackground != null) {
                    sleepBackground.setBackgroundColor(sleepText.length() > 1 ? -11764225 : -1728053248);
                    return;
                }
                return;
            default:
                ExoPlayer player = (ExoPlayer) value;
                if (enabled || (player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_BUFFERING)) {
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }
                if (mainActivity.getPrefs().getInt("keepawake", 0) != 1 && !mainActivity.keepScreen) {
                    mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return;
        }
    }
}
