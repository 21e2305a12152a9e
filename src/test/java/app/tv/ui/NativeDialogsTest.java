/*
 * Checks the native dialogs the page opens through the bridge: timeshift choices, confirmation,
 * the programme list, guide entries and the picture-in-picture channel picker. Each test taps
 * views through Page and looks for the script each choice sends to the page's player callback.
 * Reminder times come from at, so whether a reminder lands at night depends on the hour chosen,
 * not on when the test runs.
 */
package app.tv.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.StubServer;

import com.milavan.tv.MainActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class NativeDialogsTest {
    MainActivity activity;
    WebBridge bridge;

    @Before
    public void setUp() {
        activity = Page.start();
        bridge = Page.bridge(activity);
    }

    @Test
    public void dialogChoicesReachThePage() throws Exception {
        bridge.timeshiftDialog("[[\"u1\",\"Утро\"],[\"u2\",\"Вечер\"]]");
        Page.tap("Вечер");
        assertTrue(Page.sent("onNativePlayer(\"ts:u2\")"));
        bridge.confirm("Выйти?");
        Page.tap("Да");
        assertTrue(Page.sent("onNativePlayer('confirmyes')"));
        // A start ten minutes in the past, with action "play"; tapping it sends guide: with that
        // start time.
        long live = System.currentTimeMillis() - 600_000L;
        // The next 02:10. With the 10-minute lead the reminder falls at 02:00, which makes the app
        // ask before setting it.
        long night = at(2, 10);
        bridge.programList(new JSONObject().put("items", new JSONArray()
                .put(new JSONObject().put("s", live).put("t", "Новости").put("a", "play"))
                .put(new JSONObject().put("s", night).put("t", "Ночное кино").put("a", "soon"))).toString());
        Page.tap("Новости");
        assertTrue(Page.sent("onNativePlayer('guide:" + live + "')"));
        // A reminder 10 min before 02:10 falls at night: the app asks first.
        bridge.programList(new JSONObject().put("items", new JSONArray()
                .put(new JSONObject().put("s", night).put("t", "Ночное кино").put("a", "soon"))).toString());
        Page.tap("Ночное кино");
        Page.tap("Напомнить");
        // Before the night question is answered no reminder is sent. Only the confirming button
        // sends guideRemind with the start and the :10 lead.
        assertFalse(Page.sent("guideRemind:"));
        Page.tap("Да, ставьте");
        assertTrue(Page.sent("onNativePlayer('guideRemind:" + night + ":10')"));
    }

    @Test
    public void cancelSendsNothingAndADaytimeReminderIsSetAtOnce() throws Exception {
        bridge.confirm("Выйти?");
        Page.tap("Отмена");
        assertFalse(Page.sent("confirmyes"));
        long day = at(14, 0);
        // A 14:00 reminder from guideDialog is sent at once with no lead suffix. The
        // programme-list path appends :10, and at that hour no night dialog appears.
        bridge.guideDialog(new JSONObject().put("s", day).put("e", day + 3_600_000L).put("t", "Фильм").put("ch", "Первый").toString());
        Page.tap("Напомнить");
        assertTrue(Page.sent("onNativePlayer('guideRemind:" + day + "')"));
        bridge.programList(new JSONArray().put(new JSONObject().put("s", day).put("t", "Фильм").put("a", "soon")).toString());
        Page.tap("Фильм");
        Page.tap("Напомнить");
        assertNull(Page.dialogWith("Это будет ночью"));
        assertTrue(Page.sent("onNativePlayer('guideRemind:" + day + ":10')"));
    }

    @Test
    public void aPipChoiceOpensTheMiniWindow() throws Exception {
        StubServer.start();
        bridge.pipChoose("[{\"u\":\"https://media-portal.example/hls/live.m3u8\",\"a\":\"\",\"n\":\"Канал 2\"}]");
        Page.tap("Канал 2");
        // Steps the clock 100 ms a pass until the mini player exists and its frame has been laid
        // out with a width.
        Page.await(100, () -> activity.miniPlayer != null && activity.miniPlayerFrame.getWidth() > 0);
        // The mini window must take less than half the root's width.
        assertTrue(activity.miniPlayerFrame.getWidth() < activity.root.getWidth() / 2);
    }

    /** The next time of day h:m, from now on. */
    private static long at(int h, int m) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // If today's h:m has already passed, the same time tomorrow is used; for example, asking
        // for 02:10 at 15:00 gives 02:10 on the next day.
        if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }
}
