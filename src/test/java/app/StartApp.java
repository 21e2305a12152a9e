package app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.milavan.tv.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: launches MainActivity under Robolectric and plays the portal page's part. It reads bridge calls,
 * one `method(arg, ...)` a line (JSON values as arguments) from standard input, calls each on the object that
 * MainActivity registered with addJavascriptInterface, runs the main looper, and prints each return value and
 * every script that the app sends to its web views. It saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.PageWebView.class, LoopbackNsd.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Prints what the app loads into, and runs in, its web views. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            System.out.println("load: " + url);
            super.loadUrl(url, headers);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            System.out.println("js: " + script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        protected void addJavascriptInterface(Object bridge, String name) {
            System.out.println("bridge: " + name + " = " + bridge.getClass().getName());
            StartApp.bridge = bridge;
            super.addJavascriptInterface(bridge, name);
        }
    }

    static Object bridge;

    @Test
    public void start() throws Exception {
        // A device has an Android id; the app sends it to the backend as the device's name.
        android.provider.Settings.Secure.putString(
                org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "start-device");
        // `bash build/start.sh --tv ...` runs it as a TV (leanback), as the app tells a TV from a phone.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, Boolean.getBoolean("start.tv"));
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("!")) {
                activity = person(controller, line.substring(1).trim());
            } else {
                System.out.println("= " + call(bridge, line));
            }
            idle();
            report(activity);
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        save(activity.getWindow().getDecorView(), dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null,
                new File("target/screen.png"));
    }

    /**
     * What the person at the device does, on a line that starts with "!": `tap <text>` clicks the view showing that
     * text (in the open dialogs, newest first, else in the activity), `back` presses Back, `key <NAME>` sends that key (e.g. MENU, DPAD_DOWN) to the open dialog, else to the activity, `restart` recreates the activity,
     * `alarms` lists the alarms set, `fire` fires the next one, `broadcast <action>` sends that broadcast, `allowinstalls` lets the app install apps and returns to it,
     * `notifications` lists what the notification shade shows, and `pageerror` has the web view report that the
     * portal page failed to load (as the web engine does when the portal can't be reached).
     */
    private static MainActivity person(org.robolectric.android.controller.ActivityController<MainActivity> controller, String what) throws Exception {
        MainActivity activity = controller.get();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        String arg = what.indexOf(' ') > 0 ? what.substring(what.indexOf(' ') + 1).trim() : "";
        switch (what.split(" ")[0]) {
            case "tap":
                List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
                View found = null;
                for (int i = dialogs.size() - 1; i >= 0 && found == null; i--) {
                    found = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), arg) : null;
                }
                found = found != null ? found : find(activity.getWindow().getDecorView(), arg);
                System.out.println(found == null ? "no view shows " + arg : "tapped " + arg);
                while (found != null && !found.performClick() && found.getParent() instanceof View) {
                    found = (View) found.getParent();
                }
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "key":
                int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                android.app.Dialog open = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
                    android.view.KeyEvent key = new android.view.KeyEvent(action, code);
                    if (open != null && open.isShowing()) {
                        open.dispatchKeyEvent(key);
                    } else {
                        activity.dispatchKeyEvent(key);
                    }
                }
                break;
            case "restart":
                controller.recreate();
                break;
            case "alarms":
                for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    System.out.println("alarm at " + new java.util.Date(alarm.getTriggerAtMs()) + ": " + shadowOf(alarm.operation).getSavedIntent());
                }
                break;
            case "fire":
                shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
                break;
            case "broadcast":
                app.sendBroadcast(new android.content.Intent(arg).setPackage(app.getPackageName()));
                break;
            case "allowinstalls":
                // In the settings screen the app opened, the person lets it install apps, then comes back.
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                controller.pause().resume();
                break;
            case "notifications":
                for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    System.out.println("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
                }
                break;
            case "pageerror":
                android.net.Uri url = android.net.Uri.parse(String.valueOf(activity.webView.getUrl()));
                shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, new android.webkit.WebResourceRequest() {
                    public android.net.Uri getUrl() { return url; }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public Map<String, String> getRequestHeaders() { return Map.of(); }
                }, new android.webkit.WebResourceError() {
                    public int getErrorCode() { return android.webkit.WebViewClient.ERROR_CONNECT; }
                    public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
                });
                break;
            default:
                System.out.println("no such action: " + what);
        }
        return controller.get();
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static CharSequence lastToast;
    private static boolean keptOn;

    /**
     * Prints what the person sees besides the page: a new toast, an activity or a service the app starts, and
     * whether the window keeps the screen on, when that changes.
     */
    private static void report(MainActivity activity) {
        boolean on = (activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        if (on != keptOn) {
            System.out.println(on ? "screen: kept on" : "screen: may turn off");
            keptOn = on;
        }
        CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null && org.robolectric.shadows.ShadowToast.getLatestToast() != null && toast != lastToast) {
            System.out.println("toast: " + toast);
            lastToast = toast;
        }
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (android.content.Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started + (started.getExtras() != null ? " " + started.getExtras() : ""));
        }
        for (android.content.Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service: " + service);
            // The host runs the service the app starts (Robolectric only records the intent).
            try {
                Class<? extends android.app.Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("service failed: " + e);
            }
        }
    }

    /** Runs the main looper, and the work that the call set off, for 3 s of the app's time. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
    }

    private static Object call(Object bridge, String line) throws Exception {
        int open = line.indexOf('(');
        String name = line.substring(0, open).trim();
        JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length()) {
                continue;
            }
            Object[] values = new Object[args.length()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                values[i] = convert(args.get(i), types[i]);
            }
            Object[] result = new Object[1];
            Thread page = new Thread(() -> {
                try {
                    result[0] = method.invoke(bridge, values);
                } catch (Exception e) {
                    result[0] = "error: " + (e.getCause() != null ? e.getCause() : e);
                }
            }, "JavaBridge");
            page.start();
            while (page.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                page.join(20);
            }
            Object value = result[0];
            return value instanceof String ? org.json.JSONObject.quote((String) value) : String.valueOf(value);
        }
        return "error: no bridge method " + name + " with " + args.length() + " arguments";
    }

    private static Object convert(Object arg, Class<?> type) {
        if (type == String.class) {
            return arg == org.json.JSONObject.NULL ? null : String.valueOf(arg);
        }
        Number number = arg instanceof Boolean ? null : (Number) arg;
        if (type == boolean.class) {
            return arg instanceof Boolean ? arg : number.intValue() != 0;
        }
        if (type == int.class) {
            return number.intValue();
        }
        if (type == long.class) {
            return number.longValue();
        }
        if (type == float.class) {
            return number.floatValue();
        }
        return number.doubleValue();
    }

    /** Draws the activity, and the dialog open over it if there is one, centred as the window manager shows it. */
    private static void save(View view, View dialog, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        view.draw(canvas);
        if (dialog != null) {
            canvas.translate((view.getWidth() - dialog.getWidth()) / 2f, (view.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
