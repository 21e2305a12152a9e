/*
 * One WebViewClient serves two pages, chosen by mode. Mode 0 changes only onPageFinished, where it
 * marks the auxiliary page ready and replays the saver HUD state, the sleep name and the badge
 * into it. Mode 1 handles the main page: a load start, a main-frame error or a renderer crash each
 * runs an ActivityActionTask2 through runOnUiThread, and a finished non-file page clears the retry
 * state and checks for a blocking marker. Modes other than 0 and 1 get the main-page
 * onPageFinished and the default behavior everywhere else.
 */
package app.tv.ui;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class MainWebViewClient extends WebViewClient {
    public final int mode;
    public final MainActivity activity;

    public MainWebViewClient(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        int mode = this.mode;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.auxWebReady = true;
                if (activity.saverHudJson.length() > 0) {
                    // saverHudJson goes into the script as-is, so it must already be a valid script
                    // expression. sleepName is quoted first.
                    activity.runAuxScript("window.hud(" + activity.saverHudJson + ")");
                }
                if (activity.sleepName.length() > 0) {
                    activity.runAuxScript("window.nm(" + JSONObject.quote(activity.sleepName) + ")");
                }
                activity.updateSaverBadge(activity.saverBadgeKind);
                if (activity.auxWebShown && webView != null) {
                    // When the aux view is showing, task 17 runs 120 ms later; if webView is null,
                    // nothing is posted.
                    webView.postDelayed(new ActivityActionTask2(17, activity), 120L);
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(url, "url");
                // Insets are reapplied for every finished page, file: pages included.
                activity.applyInsets();
                // Only non-file URLs mark the page loaded; a file: page leaves the load and retry
                // state untouched.
                if (!url.startsWith("file:")) {
                    activity.pageLoaded = true;
                    activity.pageRetryCount = 0;
                    activity.waitingForNetwork = false;
                    View view = activity.webView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    // Pending retry and network-wait callbacks are removed so they cannot fire
                    // after a successful load.
                    view.removeCallbacks(activity.onRetryAction);
                    View view2 = activity.webView;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    view2.removeCallbacks(activity.networkWaitTask);
                    // The script yields 1 when the page has a meta tag named ktv-blocked and 0
                    // otherwise, and evaluateJavascript passes that result to ResultHandler 1 as a
                    // string.
                    webView.evaluateJavascript("document.querySelector('meta[name=ktv-blocked]')?1:0", new ResultHandler(1, activity));
                    return;
                }
                return;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (mode) {
            case 1:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(url, "url");
                super.onPageStarted(webView, url, bitmap);
                // Starting a non-file page runs task 19 through runOnUiThread; file: pages only
                // get the super call.
                if (!url.startsWith("file:")) {
                    MainActivity activity = this.activity;
                    activity.runOnUiThread(new ActivityActionTask2(19, activity));
                    return;
                }
                return;
            default:
                super.onPageStarted(webView, url, bitmap);
                return;
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (mode) {
            case 1:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(webResourceRequest, "req");
                Intrinsics.checkNotNullParameter(webResourceError, "err");
                // Only main-frame failures count, so errors for images, scripts and other
                // subresources are ignored, and super is not called in this mode.
                if (webResourceRequest.isForMainFrame()) {
                    MainActivity activity = this.activity;
                    activity.runOnUiThread(new ActivityActionTask2(20, activity));
                    return;
                }
                return;
            default:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                return;
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        switch (mode) {
            case 1:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(renderProcessGoneDetail, "detail");
                long elapsedRealtime = SystemClock.elapsedRealtime();
                MainActivity activity = this.activity;
                // A crash within 8000 ms of the last handled one is dropped. Example: after a
                // crash handled at 10000, one at 15000 is dropped (gap 5000) and one at 18001 is
                // handled (gap 8001). elapsedRealtime keeps counting through wall-clock changes.
                if (elapsedRealtime - activity.lastRenderCrashMillis <= 8000) {
                    // Returning true tells WebView that the crash was handled, so the app process
                    // is not killed; dropped crashes return true as well.
                    return true;
                }
                activity.lastRenderCrashMillis = elapsedRealtime;
                activity.runOnUiThread(new ActivityActionTask2(18, activity));
                return true;
            default:
                return super.onRenderProcessGone(webView, renderProcessGoneDetail);
        }
    }
}
