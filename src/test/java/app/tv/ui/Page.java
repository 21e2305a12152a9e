package app.tv.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The page's side for the tests: starts MainActivity, keeps every script the app runs, finds and taps dialog views. */
@Implements(WebView.class)
public class Page extends ShadowWebView {
    static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        return start(false);
    }

    /** A TV is a leanback device; the device id is set, as on a device. */
    static MainActivity start(boolean tv) {
        scripts.clear();
        AppUtils.updateInProgress = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, tv ? "tv-1" : "phone-1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static WebBridge bridge(MainActivity activity) {
        return (WebBridge) shadowOf(activity.webView).getJavascriptInterface(MainActivity.BRIDGE_NAME);
    }

    /** Runs the main looper (its clock stepping stepMs a pass) until done holds, for at most about 20 s. */
    static void await(long stepMs, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean sent(String part) {
        synchronized (scripts) {
            return scripts.stream().anyMatch(s -> s.contains(part));
        }
    }

    /** The shown dialog, newest first, that has a view with this text. */
    static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view with this text in the newest dialog that has it (or its nearest clickable parent). */
    static void tap(String text) {
        Dialog d = dialogWith(text);
        assertTrue("no dialog shows " + text, d != null);
        View v = find(d.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
