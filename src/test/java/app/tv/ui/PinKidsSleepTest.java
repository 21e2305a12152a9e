/*
 * Exercises PIN setup and checking, the kids dialog and the adult-title pattern, panel expansion,
 * the sleep timer and screen lock, the screen saver and dimming, and senior mode. Each test calls
 * the WebBridge methods the page would call, then inspects the activity's views and dialogs and
 * the log of scripts the activity sent back. PIN digits go in two ways: type clicks on-screen key
 * views by their label, and press sends remote key codes to the newest dialog. Mixing the two
 * within one flow shows that both paths feed the same PIN entry.
 */
package app.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.view.KeyEvent;
import android.view.View;

import com.milavan.tv.MainActivity;
import com.milavan.tv.SleepService;

import java.util.List;

import kotlin.text.Regex;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Issue 13: PIN and kids mode, sleep timer, screen saver and screen, senior mode, through the bridge. */
public class PinKidsSleepTest extends ActivityTestBase {

    /**
     * Builds the exact callback script expected in log when a PIN flow tagged tag ends, e.g.
     * pin("t", true) gives window.onNativePin&&onNativePin("t",true).
     */
    private static String pin(String tag, boolean ok) {
        return "window.onNativePin&&onNativePin(\"" + tag + "\"," + ok + ")";
    }

    /** On-screen keys of the PIN pad (KeypadKeyAction). */
    private static void type(String digits) {
        // Each digit is a separate view whose text is that single character, so "1234" makes four
        // clicks.
        for (char d : digits.toCharArray()) {
            click(String.valueOf(d));
        }
    }

    /** Remote digit keys (PinKeyListener). */
    private static void press(String digits) {
        for (char d : digits.toCharArray()) {
            // Turns a digit character into its key code by offset from KEYCODE_0, which relies on
            // KEYCODE_0 to KEYCODE_9 being consecutive; '7' gives KEYCODE_0 + 7. Only digit
            // characters give valid codes, and a dialog must be showing to receive them.
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + d - '0'));
        }
        // Runs posted work so the dialog's reaction to the keys is visible to the assertions.
        idle(0);
    }

    @Test
    public void pinSetupStoresThePinThatPinAskChecksAndTheMenuClears() {
        WebBridge page = bridge(start(true));
        assertFalse(page.pinOn());
        page.pinSetup();
        assertNotNull(view("Придумайте PIN"));
        type("1234");
        assertNotNull(view("Повторите PIN"));
        press("1234");
        // Only a matching repeat sends the "set" success to the page and makes pinOn true.
        assertTrue(log.contains(pin("set", true)));
        assertTrue(page.pinOn());

        // A wrong PIN shows an error but sends no result, leaving the pad open for another try;
        // the right one then reports true and never false.
        page.pinAsk("t");
        type("0000");
        assertNotNull(view("Неверный PIN"));
        assertFalse(log.contains(pin("t", true)));
        press("1234");
        assertTrue(log.contains(pin("t", true)));
        assertFalse(log.contains(pin("t", false)));

        // With a PIN stored, setup first asks for the current PIN and offers to turn it off.
        page.pinSetup();
        assertNotNull(view("Введите текущий PIN"));
        type("1234");
        click("Отключить PIN");
        assertFalse(page.pinOn());
    }

    @Test
    public void aMismatchedOrClosedPinPadChangesNothing() {
        WebBridge page = bridge(start(true));
        page.pinSetup();
        type("1234");
        // The repeat differs in its last digit, so the pad reports a mismatch instead of storing.
        type("1235");
        assertNotNull(view("PIN не совпал"));
        // Cancelling after a mismatch must leave no PIN and no "set" callback.
        ShadowDialog.getLatestDialog().cancel();
        idle(0);
        assertFalse(page.pinOn());
        assertFalse(log.contains(pin("set", true)));
        page.pinAsk("t");
        // Closing the ask pad counts as a failed check, so the page gets false for tag "t".
        ShadowDialog.getLatestDialog().cancel();
        idle(0);
        assertTrue(log.contains(pin("t", false)));
    }

    @Test
    public void kidsDialogTellsThePageAndTheFilterKnowsAdultTitles() {
        MainActivity a = start(true);
        WebBridge page = bridge(a);
        page.kidsAvail(true);
        assertEquals(View.VISIBLE, a.kidsButton.getVisibility());
        page.kidsDialog("Маша", false);
        // The dialog joins the title and its current state with a newline; false means the title
        // is now hidden.
        assertNotNull(view("Маша\nСейчас скрыт от ребёнка"));
        // Choosing to show it sends true to the page and closes the dialog.
        click("Показать ребёнку");
        assertTrue(log.contains("window.onNativeKidsSet&&onNativeKidsSet(true)"));
        assertNull(view("Показать ребёнку"));
        page.kidsAvail(false);
        assertEquals(View.GONE, a.kidsButton.getVisibility());
        // A panel button the page hid stays hidden when the panel is laid out again.
        page.visSet("[true,false]");
        // Index 1 is the button given false in the visSet array above.
        page.kidsAvail(true);
        assertEquals(View.GONE, a.panelButtons.get(1).getVisibility());

        Regex adult = AdultFilter.adultPattern;
        // The cases show the match is no plain substring search: "Sex" inside "Essex" does not
        // count, while a separate word or an "18+" mark does.
        assertTrue(adult.containsMatchIn("Sex Education"));
        assertTrue(adult.containsMatchIn("Кино 18+"));
        assertFalse(adult.containsMatchIn("Essex"));
        assertFalse(adult.containsMatchIn("Маша и Медведь"));
    }

    @Test
    public void aDpadKeyExpandsTheShortPanelThatAStreamLeaves() {
        MainActivity a = start(true);
        WebBridge page = bridge(a);
        // A live stream (last argument true) with the short panel keeps the picture button hidden
        // until a D-pad key expands the panel.
        page.play("https://media-portal.example/hls/live.m3u8", "", true);
        page.tvPanel(true);
        idle(0);
        View picture = Page.find(a.getWindow().getDecorView(), "Картинка");
        assertFalse(picture.isShown());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        idle(0);
        assertTrue(picture.isShown());
        picture.performClick();
        idle(0);
        // The expanded button opens the picture settings dialog.
        assertNotNull(view("Яркость и контрастность"));
    }

    @Test
    public void sleepDialogSendsTheChoiceAndSleepBoxLocksTheScreen() {
        WebBridge page = bridge(start(false));
        page.sleepDialog();
        assertNotNull(view("Таймер сна"));
        click("30 мин");
        // Picking an option sends sleep:N, with N in minutes, to the page and closes the dialog.
        assertTrue(log.contains("window.onNativePlayer&&onNativePlayer('sleep:30')"));
        assertNull(view("Таймер сна"));

        // With no SleepService instance set, the lock is neither ready nor performed.
        assertFalse(page.sleepBoxReady());
        assertFalse(page.sleepBox());
        SleepService service = Robolectric.setupService(SleepService.class);
        // The bridge reaches the service through this static field; the finally block clears it so
        // later tests start without one.
        SleepService.instance = service;
        try {
            assertTrue(page.sleepBoxReady());
            page.sleepBox();
            // Locking is exactly one global accessibility action.
            assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).getGlobalActionsPerformed());
        } finally {
            SleepService.instance = null;
        }
    }

    @Test
    public void saverShowsAndTunesAndTheScreenCallsDarkenIt() {
        MainActivity a = start(false);
        WebBridge page = bridge(a);
        page.saverMode(true);
        assertEquals(View.VISIBLE, a.saverOverlay.getVisibility());
        // The saver fades while shown; tuning stops and drops the animator and shows the HUD.
        assertTrue(a.fadeAnimator.isRunning());
        page.saverTune(true);
        assertNull(a.fadeAnimator);
        assertEquals(View.VISIBLE, a.saverHudBox.getVisibility());
        page.saverMode(false);
        assertEquals(View.GONE, a.saverOverlay.getVisibility());

        // Clearing log makes the PORTAL check cover only what screenDark sends.
        log.clear();
        page.screenDark();
        assertTrue(a.dimmed);
        assertFalse(log.contains(PORTAL));
        a.onBackPressed();
        assertFalse(a.dimmed);
        page.fullscreen(true);
        // screenOff dims the screen and also leaves fullscreen.
        page.screenOff();
        assertTrue(a.dimmed);
        assertFalse(a.fullscreen);
    }

    @Test
    public void seniorModeEnlargesTheTitleAndListsArchiveAndGuide() {
        MainActivity a = start(false);
        WebBridge page = bridge(a);
        // Text sizes come back in pixels, so sp sizes are scaled: 26 sp at a scaledDensity of 2 is
        // 52 px, compared within 0.1.
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        page.seniorMode(true);
        assertEquals(26 * sp, a.titleView.getTextSize(), 0.1f);
        // Each archive entry has a start time s in epoch milliseconds and a title t.
        page.seniorArchive("[{\"s\":1700000000000,\"t\":\"Новости\"}]");
        assertNotNull(view("Архив передач"));
        assertNotNull(view("Новости"));
        // A guide with an empty items array shows its title plus the empty-list text.
        page.seniorGuide("{\"title\":\"Первый\",\"items\":[]}");
        assertNotNull(view("Первый"));
        assertNotNull(view("Передач нет"));
        page.seniorMode(false);
        assertEquals(18 * sp, a.titleView.getTextSize(), 0.1f);
    }
}
