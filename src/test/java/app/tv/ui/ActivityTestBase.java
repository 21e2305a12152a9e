/*
 * Base for activity tests: a WebView shadow appends every page load and script to a shared log,
 * which is emptied before each test. Static helpers start MainActivity, optionally in TV mode, run
 * the main looper, and look up or click views in open dialogs.
 */
package app.tv.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity, hands out the bridge it registered, logs what its web views load and run, finds dialog views. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityTestBase.PageLog.class)
public abstract class ActivityTestBase {
    /**
     * Compared with log entries, so it carries the same "load: " prefix that both loadUrl
     * overloads add.
     */
    static final String PORTAL = "load: https://media-portal.example/tv/";
    /**
     * Static, so it collects entries from any activity the test starts.
     */
    static final List<String> log = new CopyOnWriteArrayList<>();

    @Implements(WebView.class)
    public static class PageLog extends ShadowWebView {
        /**
         * Both loadUrl overloads log the same way, so a test sees a load whichever form the app
         * calls.
         */
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            log.add("load: " + url);
            super.loadUrl(url, headers);
        }

        @Implementation
        protected void loadUrl(String url) {
            log.add("load: " + url);
            super.loadUrl(url);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Scripts go in without a prefix, which tells them apart from loads.
            log.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void clearLog() {
        // The log is static and outlives each test, so it has to start empty each time.
        log.clear();
    }

    static MainActivity start(boolean tv) {
        // Only the TV case sets the mode type; otherwise the default is left in place.
        if (tv) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebBridge bridge(MainActivity a) {
        return Page.bridge(a);
    }

    static void idle(long ms) {
        // Moves the looper clock ahead by ms and runs what falls due; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The view with exactly this text in the newest showing dialog that has one, or null. */
    static TextView view(String text) {
        Dialog d = Page.dialogWith(text);
        // Assumes the matching view is a TextView.
        return d == null ? null : (TextView) Page.find(d.getWindow().getDecorView(), text);
    }

    static void click(String text) {
        // If no dialog shows the text, this throws a NullPointerException and fails the test;
        // idle(0) then runs what the click posted.
        view(text).performClick();
        idle(0);
    }
}
