/*
 * Turns one string from the page into a UI or device action, with the tag field choosing which;
 * the string is plain text, a URL or JSON that run parses. Most actions read or write fields on
 * the shared MainActivity: player views, reminder lists, aux-page values, the audio player and the
 * film-search banner. Dialog-building helpers fill an EmojiDialog and show it, and showProgramList
 * also refills the activity's parallel programme lists that later focus and click handling index
 * by row. Exceptions from any case are swallowed in run, so bad input ends the action quietly.
 */
package app.tv.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.tv.TvContract;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.milavan.tv.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Runs a page request (bridge call) that carries one string, chosen by tag. Everything runs on the
 * UI thread except tag 14 (Watch Next), which WebBridge starts on its own thread. The two
 * constructors differ only in argument order.
 */
public final class WebNoticeTask implements Runnable {
    /**
     * Picks the case in run; tags with no case of their own, such as 1 to 4 or anything above 25,
     * fall to the default programme list titled «Телепрограмма».
     */
    public final int tag;
    public final MainActivity activity;
    /**
     * The single argument from the page; tags 7, 10, 12, 13, 14, 22 and the default parse it as
     * JSON, and 16 and 25 treat it as a stream URL.
     */
    public final String text;

    public WebNoticeTask(MainActivity activity, String text, int tag) {
        this.tag = tag;
        this.activity = activity;
        this.text = text;
    }

    public WebNoticeTask(String text, MainActivity activity, int tag) {
        this.tag = tag;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        String text = this.text;
        // The one try covers JSON parsing and view work alike: on any exception run ends silently,
        // and whatever was already changed stays, such as cleared lists or a half-built dialog
        // that was never shown.
        try {
            switch (tag) {
                case 0:
                    // The first new PIN was typed: ask for it again; PinCheck mode 0 stores it on a match.
                    activity.showPinDialog("Повторите PIN", "Те же 4 цифры ещё раз", new ProbeTask(0),
                            new PinCheck(text, activity));
                    return;
                case 5: {
                    // pinAsk(tag): the page gets sendPinToWeb(tag, true) on the right PIN, false on cancel.
                    Function0<Unit> onCancel = () -> {
                        activity.sendPinToWeb(text, false);
                        return Unit.INSTANCE;
                    };
                    activity.showPinDialog("Введите PIN", "Родительский контроль", onCancel, new PinCheck(activity, text));
                    return;
                }
                case 6:
                    showBanner(text);
                    return;
                case 7:
                    showFilm(new JSONObject(text));
                    return;
                case 8:
                    showProgramList(text, "Программа передач", false, "");
                    return;
                case 9: {
                    // playerSource: source line of the player, hidden when empty.
                    if (activity.infoView != null) {
                        activity.infoView.setText(text);
                        // GONE rather than INVISIBLE, so an empty source takes no space in the
                        // player layout.
                        activity.infoView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    return;
                }
                case 10:
                    setPanelButtons(new JSONArray(text));
                    return;
                case 11:
                    // playerTitle: title line of the player. It stays with the progress row; without
                    // the row a new title shows for a few seconds in fullscreen, as playerProgram's does.
                    activity.playerTitle = text;
                    if (activity.titleView != null) {
                        activity.titleView.setText(text);
                    }
                    activity.updateControlsVisibility();
                    if (activity.fullscreen && activity.progressRow.getVisibility() != View.VISIBLE) {
                        activity.showFullscreenInfo();
                    }
                    return;
                case 12:
                    showPipChooser(new JSONArray(text));
                    return;
                case 13:
                    showProgramList(text, "Архив передач", true, "play");
                    return;
                case 14:
                    publishWatchNext(new JSONArray(text));
                    return;
                case 15:
                    Toast.makeText(activity, "«" + text + "» идёт в 4K, а это устройство 4K показать не может. Включите другой канал.",
                            Toast.LENGTH_LONG).show();
                    return;
                case 16: {
                    // audioPlay: a separate sound-only player, replacing the previous one.
                    if (activity.audioPlayer != null) {
                        // The old player is released before the field is overwritten; without this
                        // its decoder stays held and its sound keeps playing beside the new one.
                        activity.audioPlayer.release();
                    }
                    ExoPlayer player = new ExoPlayer.Builder(activity).build();
                    activity.audioPlayer = player;
                    player.setMediaItem(MediaItem.fromUri(text));
                    player.prepare();
                    // Playback begins by itself once preparation finishes; nothing here waits for
                    // it or reports an unreachable URL.
                    player.setPlayWhenReady(true);
                    return;
                }
                case 17:
                    // The preset is kept in prefs ("buffer_preset"); the next stream start builds the
                    // player with it (MainActivity.getPlayer).
                    activity.getPrefs().edit().putString("buffer_preset", text).apply();
                    return;
                case 18:
                    // saverBadge: third value of the aux page, pushed now or when the page loads.
                    activity.saverBadgeKind = text;
                    // When the aux page is not ready only the field is kept, and the value is
                    // pushed once the page loads; the same store-then-push pattern holds for tags
                    // 19 and 21.
                    if (activity.auxWebReady) {
                        activity.updateSaverBadge(text);
                    }
                    return;
                case 19:
                    activity.sleepName = text;
                    if (activity.auxWebReady) {
                        // JSONObject.quote wraps the name in quotes and escapes quotes and
                        // backslashes, so a name like A"B stays a single string argument to
                        // window.nm.
                        activity.runAuxScript("window.nm(" + JSONObject.quote(text) + ")");
                    }
                    return;
                case 20:
                    // speedLabel: there is no label view for the speed, so it is shown briefly.
                    if (!text.isEmpty()) {
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                    return;
                case 21:
                    activity.saverHudJson = text;
                    // Unlike tag 19, the text goes in unquoted, so it must already be a script
                    // expression such as a JSON object; an empty value is stored but not sent.
                    if (activity.auxWebReady && !text.isEmpty()) {
                        activity.runAuxScript("window.hud(" + text + ")");
                    }
                    return;
                case 22:
                    showGuideDialog(new JSONObject(text));
                    return;
                case 23:
                    activity.showConfirmDialog("Подтвердите", text, "Да", "Отмена", "⚠",
                            new PlayerActionCallable(25, activity));
                    return;
                case 24: {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                    // A null title gives the system chooser its default heading; a chooser appears
                    // even when only one app can receive plain text.
                    activity.startActivity(Intent.createChooser(send, null));
                    return;
                }
                case 25:
                    // A new stream: the film-search banner of the previous item goes.
                    activity.streamUrl = text;
                    // The banner is hidden only if one exists and belongs to a different URL;
                    // re-sending the same URL keeps it. Removing the pending callback first stops
                    // the delayed hide from running again later.
                    if (activity.filmSearchBanner != null && !text.equals(activity.filmSearchUrl)) {
                        activity.webView.removeCallbacks(activity.hideFilmSearchBanner);
                        activity.hideFilmSearchBanner.run();
                    }
                    return;
                default:
                    showProgramList(text, "Телепрограмма", true, "");
                    return;
            }
        } catch (Exception e) {
            // A malformed page request is dropped.
        }
    }

    private int dp(float value) {
        // Truncates toward zero: 18 at density 1.5 gives 27, 10 at density 1.33 gives 13.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    // A short message at the top of the screen for 5 s.
    private void showBanner(String message) {
        // Whitespace-only messages show nothing rather than an empty card.
        if (message.trim().isEmpty()) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText(message);
        banner.setTextSize(18f);
        banner.setMaxLines(3);
        banner.setTextColor(AppUtils.textColor);
        banner.setPadding(dp(18), dp(10), dp(18), dp(10));
        GradientDrawable background = new GradientDrawable();
        background.setColor(AppUtils.cardColor);
        background.setCornerRadius(dp(14));
        background.setStroke(dp(1), AppUtils.lineColor);
        banner.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Placed at the top centre of the activity root, 24dp below the edge, sized to its text up
        // to three lines.
        params.topMargin = dp(24);
        FrameLayout root = activity.root;
        root.addView(banner, params);
        // The lambda keeps this exact banner, so each one is removed after its own 5 s; several
        // banners sent close together overlap at the same spot.
        root.postDelayed(() -> root.removeView(banner), 5000L);
    }

    // filmFound: {title, year, genre, rating, description, poster}.
    private void showFilm(JSONObject film) {
        // Any film-search banner is hidden at once and its pending timed hide cancelled, so the
        // card does not sit beside it.
        activity.webView.removeCallbacks(activity.hideFilmSearchBanner);
        activity.hideFilmSearchBanner.run();
        EmojiDialog dialog = new EmojiDialog(activity);
        String poster = film.optString("poster");
        if (poster.isEmpty()) {
            dialog.createReactionIcon("🎬");
        } else {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            image.setMaxHeight(dialog.dp(210));
            image.setPadding(0, 0, 0, dialog.dp(10));
            EmojiDialogKt.addFullWidthView(dialog, image);
            // Posters are cached by URL; on a miss DispatchTask 7 is started on a new thread with
            // the URL and the image view, and the dialog opens without waiting for it.
            Bitmap cached = activity.imageCache.get(poster);
            if (cached != null) {
                image.setImageBitmap(cached);
            } else {
                new Thread(new app.dispatch.DispatchTask(poster, activity, image, 7)).start();
            }
        }
        String year = film.optString("year");
        // A year is shown in brackets: title "Solaris", year "1972" gives "Solaris (1972)"; an
        // empty year leaves the bare title.
        dialog.addTitle(film.optString("title") + (year.isEmpty() ? "" : " (" + year + ")"));
        String genre = film.optString("genre");
        String rating = film.optString("rating");
        // The separator appears only when both parts exist: "Drama" and "7.9" give "Drama · ★
        // 7.9"; an empty genre gives "★ 7.9"; both empty give an empty caption.
        dialog.addCaption(genre + (genre.isEmpty() || rating.isEmpty() ? "" : " · ") + (rating.isEmpty() ? "" : "★ " + rating));
        dialog.addCaption(film.optString("description"));
        dialog.addButtonRow(dialog.createButton("Закрыть", false, new ControllerAction(dialog, 0)));
        EmojiDialogKt.showDialog(dialog, activity.isTvDevice() ? 560 : 400, true);
    }

    /**
     * Programme list: {title, items:[{s, e, t, d, a, r}]} or just the items array. s is the start
     * (ms, also the programme id of guideMark), a the row action of ProgramClickListener ("play",
     * "live", "soon"), r whether a reminder is set. The rows fill the activity's programme lists,
     * which MainActivityTask 2 updates when a reminder changes.
     */
    private void showProgramList(String json, String defaultTitle, boolean large, String defaultAction)
            throws JSONException {
        // nextValue accepts either form: an array becomes the items with an empty object, so the
        // title falls back to defaultTitle; an object without items gets an empty array and the
        // «Передач нет» caption.
        Object parsed = new JSONTokener(json).nextValue();
        JSONObject list = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        JSONArray items = parsed instanceof JSONArray ? (JSONArray) parsed : list.optJSONArray("items");
        if (items == null) {
            items = new JSONArray();
        }
        MainActivity activity = this.activity;
        EmojiDialog dialog = new EmojiDialog(activity);
        dialog.createReactionIcon("📺");
        dialog.addTitle(list.optString("title", defaultTitle));
        // These lists are cleared and then filled in row order, so position i in programIds,
        // programReminders and reminderMarks always describes row i; that is what selectedProgram
        // and describeProgram index into.
        activity.programIds.clear();
        activity.programReminders.clear();
        activity.reminderMarks.clear();
        activity.reminderLabels.clear();
        activity.selectedProgram = 0;
        TextView info = new TextView(activity);
        info.setTextColor(AppUtils.muteColor);
        info.setTextSize(large ? 18f : 14f);
        info.setPadding(0, dialog.dp(8), 0, 0);
        activity.programInfoView = info;
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        float radius = dialog.dp(12);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long id = item.optLong("s");
            String action = item.optString("a", defaultAction);
            // A reminder state already stored for this start time takes precedence over the item's
            // own r flag.
            Boolean stored = activity.reminderStates.get(id);
            boolean reminded = stored != null ? stored : item.optBoolean("r");
            activity.programIds.add(id);
            activity.programReminders.add(reminded);

            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dialog.dp(12), dialog.dp(8), dialog.dp(12), dialog.dp(8));
            row.setFocusable(true);
            row.setClickable(true);
            EmojiDialogKt.applyRoundedBackground(row, radius, dialog, false);
            TextView start = new TextView(activity);
            // s is read as epoch milliseconds and shown as a local HH:mm time; a missing s gives
            // 0, which formats as the epoch in the device time zone.
            start.setText(time.format(new Date(id)));
            start.setTextColor(AppUtils.muteColor);
            start.setTextSize(large ? 20f : 15f);
            // A fixed-width time column keeps titles aligned from row to row, wider in large mode.
            row.addView(start, new LinearLayout.LayoutParams(dialog.dp(large ? 72 : 56), LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(activity);
            title.setText(item.optString("t"));
            title.setTextColor(AppUtils.textColor);
            title.setTextSize(large ? 20f : 15f);
            title.setTypeface(AppUtils.getBoldFont(activity));
            texts.addView(title);
            TextView description = new TextView(activity);
            description.setText(item.optString("d"));
            description.setTextColor(AppUtils.muteColor);
            description.setTextSize(large ? 17f : 13f);
            description.setMaxLines(2);
            texts.addView(description);
            // Zero width with weight 1 makes the text column take all space left between the time
            // and the bell.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView mark = new TextView(activity);
            mark.setText("🔔");
            mark.setVisibility(reminded ? View.VISIBLE : View.GONE);
            row.addView(mark);
            activity.reminderMarks.add(mark);
            // Only "live" and "soon" rows get a label: "live" shows «сейчас», "soon" shows «🔔 жду»
            // when a reminder is set and «скоро» otherwise.
            if (action.equals("soon") || action.equals("live")) {
                TextView label = new TextView(activity);
                label.setText(action.equals("live") ? "сейчас" : reminded ? "🔔 жду" : "скоро");
                label.setTextColor(AppUtils.accentColor);
                label.setPadding(dialog.dp(8), 0, 0, 0);
                row.addView(label);
                if (action.equals("soon")) {
                    // Only "soon" labels are kept, keyed by start time, because they are the ones
                    // whose text depends on the reminder state.
                    activity.reminderLabels.put(id, label);
                }
            }
            // A per-iteration copy of i for the focus lambda, which needs an effectively final
            // value.
            int index = i;
            row.setOnClickListener(new ProgramClickListener(action, dialog, activity, item, true, description));
            row.setOnFocusChangeListener((view, hasFocus) -> {
                EmojiDialogKt.applyRoundedBackground(row, radius, dialog, hasFocus);
                if (hasFocus) {
                    // Focus, not click, moves the selection: describeProgram reads the same index
                    // into the parallel lists and its text replaces the info line.
                    activity.selectedProgram = index;
                    info.setText(activity.describeProgram(index));
                }
            });
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = dialog.dp(6);
            rows.addView(row, rowParams);
        }
        if (items.length() > 0) {
            // The info line starts with the first row's description, matching selectedProgram
            // having been reset to 0.
            info.setText(activity.describeProgram(0));
        } else {
            dialog.addCaption("Передач нет");
        }
        EmojiDialogKt.addFullWidthView(dialog, rows);
        EmojiDialogKt.addFullWidthView(dialog, info);
        dialog.addButtonRow(dialog.createButton("Закрыть", false, new ControllerAction(dialog, 0)));
        dialog.dialog.setOnDismissListener(new DismissListener(2, activity));
        // Width argument: 760 for the large list on TV, 640 for the normal one, 420 off TV.
        EmojiDialogKt.showDialog(dialog, activity.isTvDevice() ? (large ? 760 : 640) : 420, true);
    }

    // visSet: [true, false, ...] shows or hides the panel buttons in their order, then re-splits the columns.
    private void setPanelButtons(JSONArray flags) {
        // The flags are stored before both refreshes, since each reads the panel state from the
        // activity rather than taking it as an argument.
        activity.panelShownFlags = flags;
        activity.updateControlsVisibility();
        new MainTask(4, activity).run();
    }

    // pipChoose: [{u, a, n}] — stream URL, user agent, channel name; a pick opens the mini window.
    private void showPipChooser(JSONArray channels) throws JSONException {
        EmojiDialog dialog = new EmojiDialog(activity);
        dialog.createReactionIcon("📺");
        dialog.addTitle("Канал в окошке");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            // Only the first channel's button gets true for the second argument; each button
            // carries its own channel object to ActionTask.
            dialog.addButtonRow(dialog.createButton(channel.optString("n"), i == 0,
                    new ActionTask(dialog, activity, channel, ActionTask.ID_MINI)));
        }
        dialog.addButtonRow(dialog.createButton("Отмена", false, new ControllerAction(dialog, 0)));
        EmojiDialogKt.showDialog(dialog, activity.isTvDevice() ? 480 : 380, true);
    }

    // guideDialog: {s, e, t, d, ch}; a future programme can be reminded of, any can be opened in the guide.
    private void showGuideDialog(JSONObject program) {
        long start = program.optLong("s");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        EmojiDialog dialog = new EmojiDialog(activity);
        dialog.createReactionIcon("📺");
        dialog.addTitle(program.optString("t"));
        String channel = program.optString("ch");
        // Start and end times with an optional channel, for example "20:00–21:30 · Channel".
        dialog.addCaption(time.format(new Date(start)) + "–" + time.format(new Date(program.optLong("e")))
                + (channel.isEmpty() ? "" : " · " + channel));
        dialog.addCaption(program.optString("d"));
        // The open button is built first so it can follow «Напомнить» in the same row, or stand
        // alone.
        TextView open = dialog.createButton("Открыть в программе", true, (Function0) new UpdateCheckTask(dialog, activity, start, 1));
        // A reminder is offered only when the start is still in the future; a programme that
        // started at or before now gets just the open button.
        if (start > System.currentTimeMillis()) {
            dialog.addButtonRow(dialog.createButton("Напомнить", false, (Function0) new UpdateCheckTask(dialog, activity, start, 0)), open);
        } else {
            dialog.addButtonRow(open);
        }
        dialog.addButtonRow(dialog.createButton("Закрыть", false, new ControllerAction(dialog, 0)));
        EmojiDialogKt.showDialog(dialog, activity.isTvDevice() ? 560 : 400, true);
    }

    // watchNext: [{id, title, poster, pos, dur}] replaces this app's Watch Next row; opening an entry
    // starts the app with the entry in the "wn" extra.
    private void publishWatchNext(JSONArray items) throws JSONException {
        // TvContract.WatchNextPrograms exists from API 26; on older systems the call does nothing.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        // The rows are deleted before inserting, so the row mirrors the array exactly; an empty
        // array just clears it.
        resolver.delete(TvContract.WatchNextPrograms.CONTENT_URI, null, null);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Intent open = new Intent(activity, MainActivity.class).putExtra("wn", item.toString())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ContentValues values = new ContentValues();
            values.put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE);
            values.put(TvContract.WatchNextPrograms.COLUMN_TYPE, TvContract.WatchNextPrograms.TYPE_MOVIE);
            values.put(TvContract.WatchNextPrograms.COLUMN_TITLE, item.optString("title"));
            values.put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, item.optString("poster"));
            values.put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, item.optString("id"));
            // pos and dur are in milliseconds; a missing value becomes 0.
            values.put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, item.optLong("pos"));
            values.put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, item.optLong("dur"));
            // Each entry is stamped with the current time as it is inserted, so entries later in
            // the array get an equal or later engagement time.
            values.put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, System.currentTimeMillis());
            // The launch intent is stored as an intent: URI string, which the launcher turns back
            // into the intent with the "wn" extra.
            values.put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, open.toUri(Intent.URI_INTENT_SCHEME));
            resolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, values);
        }
    }
}
