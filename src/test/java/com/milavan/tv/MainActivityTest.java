/*
 * Checks that building MainActivity registers a WebBridge on its WebView under BRIDGE_NAME and
 * then loads the portal page. The wait loop runs up to 200 rounds of 25 ms real time, about 5 s in
 * total. It idles the main looper each round so the load posted after registration gets to run.
 */
package com.milavan.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.tv.ui.WebBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersTheBridgeAndLoadsThePortal() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertTrue(web.getJavascriptInterface(MainActivity.BRIDGE_NAME) instanceof WebBridge);
        // The device registers on a worker thread, then the page loads on the UI thread.
        for (int i = 0; i < 200 && web.getLastLoadedUrl() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://media-portal.example/tv/", web.getLastLoadedUrl());
    }
}
