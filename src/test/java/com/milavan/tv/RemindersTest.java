package com.milavan.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import app.StubServer;
import app.tv.ui.AppUtils;
import app.tv.ui.NewsRefreshTask;
import app.tv.ui.ReminderScheduler;
import app.tv.ui.WebBridge;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Reminders (phone): the page's calls, the alarm firing, the service, boot, the catalog alarm and news. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemindersTest.Scripts.class)
public class RemindersTest {
    /**
     * Records every script the app sends to a web view and, by not calling super, never runs it,
     * so tests can look for exact callback strings in sent.
     */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Copy-on-write because scripts arrive from background threads while tests stream over the
         * list.
         */
        static final List<String> sent = new CopyOnWriteArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            sent.add(script);
        }
    }

    /**
     * REMIND is both the endpoint the app syncs reminders with and the one the tests read and post
     * to, so the tests see what the app sent.
     */
    static final String DEVICE = "dev-remind-10", REMIND = "https://tv-service.example/api/ktv/remind";
    Application app;
    ShadowAlarmManager alarms;
    /**
     * Each test has its own instance, so now is fixed per test; an alarm is expected 600000 ms
     * before a reminder's ts, e.g. ts now + 1800000 arms at now + 1200000.
     */
    long now = System.currentTimeMillis();
    ActivityController<MainActivity> controller;
    WebBridge bridge;

    @Before
    public void start() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // A static that a previous test's activity may have left set; clearing it keeps one test's
        // open activity from affecting the next.
        MainActivity.resumedActivity = null;
    }

    /**
     * Starts the activity and takes the bridge object it registered; clearing sent afterwards
     * drops startup scripts so later checks see only what the test caused.
     */
    void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = (WebBridge) shadowOf(controller.get().webView).getJavascriptInterface(MainActivity.BRIDGE_NAME);
        Scripts.sent.clear();
    }

    /**
     * Adds a reminder through the bridge with a one-hour programme; the argument 10 goes with the
     * 600000 ms lead the alarm times show.
     */
    void add(String id, long ts) {
        bridge.remindAdd(id, ts, "Новости", "Первый HD", "p1", "one.ru", "", "", ts + 3600000L, 10, 1, 5);
    }

    @Test
    public void remindAddArmsAndPostsAndRemindRemoveUndoesIt() throws Exception {
        open();
        add("a1", now + 1800000L);
        add("a2", now + 86400000L);
        assertEquals(2, new JSONArray(bridge.remindList()).length());
        assertEquals(List.of(now + 1200000L, now + 85800000L), times(RemindReceiver.class));
        until(() -> serverIds().containsAll(List.of("a1", "a2")));

        bridge.remindRemove("a1");
        assertEquals("a2", new JSONArray(bridge.remindList()).getJSONObject(0).getString("id"));
        assertEquals(List.of(now + 85800000L), times(RemindReceiver.class));
        until(() -> serverIds().contains("a2") && !serverIds().contains("a1"));
    }

    @Test
    public void remindPullMergesOtherDevicesRemindersAndNotifPrefOffDropsThem() throws Exception {
        open();
        post(REMIND, new JSONObject().put("device_id", DEVICE).put("id", "k1").put("ts", now + 7200000L).put("src", "tv-kitchen"));
        // Of these two posted reminders only the one with a src shows up after the pull, so the
        // test expects a single entry and marks it remote.
        post(REMIND, new JSONObject().put("device_id", DEVICE).put("id", "own").put("ts", now + 7200000L));
        bridge.remindPull();
        until(() -> Scripts.sent.contains("window.onNativeRemindSynced&&onNativeRemindSynced()"));
        JSONArray list = new JSONArray(bridge.remindList());
        assertEquals(1, list.length());
        assertTrue(list.getJSONObject(0).getBoolean("remote"));

        // The sync reads n_remote from the file notifPrefSet writes: off, the remote reminder goes.
        bridge.notifPrefSet("n_remote", false);
        until(() -> bridge.remindList().equals("[]"));
    }

    @Test
    public void subscriptionsSetupTestAndTakeRemind() throws Exception {
        open();
        bridge.remindSubAdd("Футбол", "p1");
        // Subscriptions compare titles ignoring case: the second add is a duplicate, and the
        // upper-case remove matches.
        bridge.remindSubAdd("футбол", "p1");
        assertEquals(1, new JSONArray(bridge.remindSubs()).length());
        bridge.remindSubRemove("ФУТБОЛ", "p1");
        assertEquals("[]", bridge.remindSubs());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Notifications off and exact alarms refused are two missing permissions; battery
        // optimisation is already ignored, so that item is absent from the dialog.
        assertEquals(2, bridge.remindSetupMissing());
        bridge.remindSetup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog setup = ShadowDialog.getLatestDialog();
        assertNotNull(find(setup, "Разрешить точные будильники"));
        assertNull(find(setup, "Не экономить батарею"));
        // Ticking the box first makes the next button also store remind_setup_never.
        find(setup, "☐ Больше не предлагать").performClick();
        find(setup, "Разрешить уведомления").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("kalisha_tv_ui", 0).getBoolean("remind_setup_never", false));

        bridge.remindTest();
        until(() -> notification(4110) != null);

        // takeRemind hands out the reminder JSON from the intent once and returns an empty string
        // afterwards.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("remind", "{\"id\":\"x\"}"));
        assertEquals("{\"id\":\"x\"}", bridge.takeRemind());
        assertEquals("", bridge.takeRemind());
    }

    @Test
    public void firedAlarmNotifiesAndTheOpenAppShowsTheDialog() throws Exception {
        open();
        add("f1", now + 1800000L);
        // Fires only the alarm armed 10 minutes before f1, found by its trigger time.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> a.getTriggerAtMs() == now + 1200000L).findFirst().get());
        // The expected notification id is the reminder id's hash kept to its low 24 bits.
        int id = "f1".hashCode() & 0xFFFFFF;
        until(() -> notification(id) != null);
        assertEquals("home_tv_remind", notification(id).getChannelId());
        assertEquals("Новости", notification(id).extras.getString(Notification.EXTRA_TITLE));

        // The receiver shows the alarm on its own thread, so both the notification and the dialog
        // are polled for.
        until(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog(), "Скоро ваша передача") != null);
        Dialog soon = ShadowDialog.getLatestDialog();
        ((View) find(soon, "Включить канал автоматически, когда начнётся передача").getParent()).performClick();
        assertTrue(app.getSharedPreferences("kalisha_tv_ui", 0).getBoolean("remind_auto", false));
        assertNotNull(find(soon, "Закрыть"));
        find(soon, "Перейти на канал").performClick();
        assertFalse(soon.isShowing());
        until(() -> Scripts.sent.stream().anyMatch(s -> s.startsWith("window.onNativeRemoteOpen&&onNativeRemoteOpen({\"id\":\"f1\"")));

        // An alarm for a reminder no longer stored shows nothing.
        app.sendBroadcast(new Intent(app, RemindReceiver.class).putExtra(RemindReceiver.EXTRA_ID, "gone").putExtra(RemindReceiver.EXTRA_NOTIFICATION_ID, 77));
        for (int i = 0; i < 10; i++) idle();
        assertNull(notification(77));
    }

    /**
     * Stores a reminder directly, bypassing the bridge, so service and boot tests run without an
     * activity.
     */
    void save(String id, long ts) {
        ReminderScheduler.saveReminder(app, id, ts, "Передача " + id, "Первый HD", "p1", "", "", "", ts + 3600000L, 10, 1, 5, false, "", "");
    }

    @Test
    public void serviceListsUpcomingRemindersAndStopsItselfWhenNoneAreLeft() {
        save("s1", now + 3600000L);
        save("s2", now + 7200000L);
        ServiceController<RemindService> c = Robolectric.buildService(RemindService.class).create().startCommand(0, 1);
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        assertEquals("Напоминания: 2", n.extras.getString(Notification.EXTRA_TITLE));
        // The foreground notification's tap intent carries reminder JSON that includes s1, the
        // earlier of the two.
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("remind").contains("\"s1\""));
        assertFalse(shadowOf(c.get()).isStoppedBySelf());

        ReminderScheduler.removeReminder(app, "s1");
        ReminderScheduler.removeReminder(app, "s2");
        // With the store emptied, a new start command makes the service stop itself.
        c.startCommand(0, 2);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void bootReschedulesAndOnPhoneStartsTheServiceAndCatalogAlarm() {
        save("b1", now + 3600000L);
        save("b2", now + 86400000L);
        // A reminder already past: boot neither arms it nor keeps it, so two remain.
        save("old", now - 60000L);
        app.getSharedPreferences("kalisha_tv_ui", 0).edit().putBoolean("autostart", true).apply();
        // Pass 0 runs as a phone; the end of that pass switches the UI mode to television, so pass
        // 1 runs as a TV and must start no service and arm no catalog alarm.
        for (int tv = 0; tv < 2; tv++) {
            // Alarms and recorded service starts are cleared each pass so the counts reflect only
            // this boot.
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) app.getSystemService(AlarmManager.class).cancel(a.operation);
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(now + 3000000L, now + 85800000L), times(RemindReceiver.class));
            assertEquals(2, ReminderScheduler.getReminders(app).length());
            assertEquals(tv == 0 ? 1 : 0, times(CatalogAlarmReceiver.class).size());
            assertEquals(tv == 0, shadowOf(app).getNextStartedService() != null);
            // With autostart on, boot opens MainActivity on both kinds of device.
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
    }

    @Test
    public void catalogAlarmReArmsAndNotifiesNewItemsAndFollowedNews() throws Exception {
        AppUtils.scheduleCatalogAlarm(app);
        // The first check only marks what is there; a later one notifies what came after.
        fireCatalogAlarm();
        until(() -> !app.getSharedPreferences("kalisha_tv_ui", 0).getString("cat_seen", "").isEmpty());
        assertEquals(List.of(), newsTitles());
        post("https://backend.example/api/ktv/news", new JSONObject().put("title", "Новинка: Сериал"));
        fireCatalogAlarm();
        until(() -> newsTitles().equals(List.of("Новинка: Сериал")));
        // After two firings there is still a single catalog alarm: each firing re-arms it rather
        // than adding another.
        assertEquals(1, times(CatalogAlarmReceiver.class).size());

        String followed = "https://backend.example/api/ktv/mx/followed-news";
        post(followed, new JSONObject().put("device_id", DEVICE).put("title", "Серия 1"));
        // Run on the test thread, so each run finishes before the next post; the first run only
        // records Серия 1, and the second notifies the two items posted after it.
        NewsRefreshTask check = new NewsRefreshTask(false, app, DEVICE, app.getSharedPreferences("kalisha_tv_ui", 0), true);
        check.run();
        post(followed, new JSONObject().put("device_id", DEVICE).put("title", "Серия 2"));
        post(followed, new JSONObject().put("device_id", DEVICE).put("title", "Серия 3"));
        check.run();
        List<String> t = newsTitles();
        assertTrue(t.contains("Серия 2") && t.contains("Серия 3") && !t.contains("Серия 1"));
    }

    /**
     * Picks the scheduled alarm whose PendingIntent targets CatalogAlarmReceiver; get() throws if
     * none is armed.
     */
    void fireCatalogAlarm() {
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getSavedIntent().getComponent()
                .getClassName().equals(CatalogAlarmReceiver.class.getName())).findFirst().get());
    }

    /**
     * Trigger times of the alarms aimed at one receiver, sorted ascending so they compare with
     * ordered List.of values.
     */
    List<Long> times(Class<?> receiver) {
        List<Long> at = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) at.add(a.getTriggerAtMs());
        }
        at.sort(null);
        return at;
    }

    List<String> serverIds() {
        List<String> ids = new ArrayList<>();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(REMIND + "?device=" + DEVICE).openConnection();
            JSONArray list = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getString("id"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    /**
     * Returns null when no active notification has this id.
     */
    Notification notification(int id) {
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (n.getId() == id) return n.getNotification();
        }
        return null;
    }

    /**
     * Titles of the active notifications on the news channel, in the order the manager reports
     * them.
     */
    List<String> newsTitles() {
        List<String> t = new ArrayList<>();
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification m = n.getNotification();
            if ("kalisha_tv_news".equals(m.getChannelId())) t.add(m.extras.getString(Notification.EXTRA_TITLE));
        }
        return t;
    }

    /**
     * setDoOutput turns the request into a POST; reading the response makes sure it was sent and
     * throws on an error status.
     */
    static void post(String url, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().readAllBytes();
    }

    static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for the first TextView whose text equals this string exactly, visible or
     * not.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * One main-looper pass, then a short sleep so background threads started by that pass can
     * progress.
     */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /**
     * Polls up to 200 times, about 10 s of sleeps, then asserts, so a condition that never holds
     * fails the test.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) idle();
        assertTrue(condition.getAsBoolean());
    }
}
