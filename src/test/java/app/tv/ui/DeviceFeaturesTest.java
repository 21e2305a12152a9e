/*
 * Exercises the native device features the web page reaches through the bridge (QR scanning,
 * speech input, screenshots, sharing and TV Watch Next rows) and checks what each sends back to
 * the page or to Android. Each test starts MainActivity through Page, which records every script
 * the app evaluates in the web view. Assertions then search that record for the page callbacks.
 * Before scanning, a test points the "stub.qr" system property at a PNG file, and the scan answers
 * from that image.
 */
package app.tv.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.speech.RecognizerIntent;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milavan.tv.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class DeviceFeaturesTest {
    MainActivity activity;
    WebBridge bridge;

    @Before
    public void setUp() {
        // Page.start clears the recorded scripts and builds a non-TV activity with a phone device
        // id, so each test sees only its own page callbacks.
        activity = Page.start();
        bridge = Page.bridge(activity);
    }

    @Test
    public void qrVoiceShotAndShareAnswerThePage() throws Exception {
        File image = File.createTempFile("code", ".png");
        // Encodes "hello" as a 200×200 QR matrix. The loop below paints set modules black (0) and
        // the rest white, so a decoder reading the PNG gets "hello" back.
        BitMatrix m = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage png = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) png.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ImageIO.write(png, "png", image);
        System.setProperty("stub.qr", image.getPath());
        bridge.scanQr();
        // The result arrives later. await pumps the main looper without moving its clock, for up
        // to about 20 s (400 passes of 50 ms), until the page has been sent the decoded text.
        Page.await(0, () -> Page.sent("onNativeQr(\"hello\")"));

        bridge.voiceStart();
        // voiceStart launches speech recognition for a result, and the shadow hands back that
        // request so the test can answer it as the recognizer would.
        ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("первый канал")));
        // A RESULT_OK reply whose EXTRA_RESULTS holds one transcript must reach the page's voice
        // callback as a quoted string.
        shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_OK, said);
        assertTrue(Page.sent("onNativeVoice(\"первый канал\")"));

        bridge.shot();
        Page.await(0, () -> Page.sent("onShot('"));
        String shot = Page.scripts.stream().filter(s -> s.startsWith("window.onShot")).findFirst().get();
        // The screenshot reaches the page as a single-quoted Base64 string. The text between the
        // first and last quote is decoded, and its first two bytes must be the JPEG start-of-image
        // marker.
        byte[] jpeg = Base64.decode(shot.substring(shot.indexOf('\'') + 1, shot.lastIndexOf('\'')), 0);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));

        bridge.shareText("x");
        // shareText wraps an ACTION_SEND intent carrying the text inside a chooser, so the inner
        // intent is read back from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("x", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noQrInTheImageOrNoSpeechAnswersEmpty() throws Exception {
        File empty = File.createTempFile("blank", ".png");
        ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", empty);
        System.setProperty("stub.qr", empty.getPath());
        bridge.scanQr();
        // A freshly created 50×50 image is all black and holds no code. The scan then ends with
        // the camera toast, and no QR callback is sent at all.
        Page.await(0, () -> "Не получилось открыть камеру".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!Page.sent("onNativeQr"));
        bridge.voiceStart();
        ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled recognizer with no result data still answers the page, with an empty string.
        shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Page.sent("onNativeVoice(\"\")"));
    }

    /** Watch Next rows (TV): opening one starts the app with the entry, which the page takes once. */
    @Test
    public void watchNextEntryReachesThePageOnce() throws Exception {
        // Watch Next is exercised only as a TV: start(true) marks the device as leanback before a
        // fresh activity is built.
        activity = Page.start(true);
        bridge = Page.bridge(activity);
        bridge.watchNext("[{\"id\":\"f1\",\"title\":\"Фильм\",\"pos\":5000,\"dur\":60000}]");
        // The watch-next row is inserted into the TV provider later, so the test waits until the
        // content resolver records an insert.
        Page.await(0, () -> !shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The row's intent URI is what the launcher would open. Parsing it and delivering it as a
        // new intent mimics the user picking the row.
        Intent open = Intent.parseUri(row.getAsString(TvContract.WatchNextPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME);
        Page.controller.newIntent(open);
        // takeWn hands the entry over once: the first call returns the entry's JSON, and the next
        // returns an empty string.
        assertEquals("f1", new JSONObject(bridge.takeWn()).getString("id"));
        assertEquals("", bridge.takeWn());
        assertTrue(Page.sent("onNativeWatchNext()"));
    }
}
