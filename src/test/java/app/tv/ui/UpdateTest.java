/*
 * Runs the in-app update flow against StubServer's offer: the check shows a dialog, and accepting
 * downloads the APK, verifies its hash and starts the installer. Tests wait on
 * AppUtils.updateInProgress, a static flag that stays true while a check or download runs, and
 * find dialogs by their button text. setUp starts the server, starts the activity through Page and
 * enables install requests.
 */
package app.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import app.StubServer;

import com.milavan.tv.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class UpdateTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Page.start();
        // Makes canRequestPackageInstalls report true for the app, so the flow can reach the
        // install intent.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** The stand-in offers versionCode 2 (installed: 1) with the APK's SHA-256. */
    @Test
    public void checkUpdateOffersTheNewVersionThenDownloadsAndInstallsIt() throws Exception {
        Page.bridge(activity).checkUpdate();
        Page.await(0, () -> Page.dialogWith("Обновить") != null);
        Page.tap("Обновить");
        // The flag drops once the download and hash check end; by then the install intent has been
        // started.
        Page.await(0, () -> !AppUtils.updateInProgress);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved as update.apk in the cache directory and passed to the installer
        // through the app's file provider.
        assertEquals("content://com.milavan.tv.fileprovider/cache/update.apk", install.getData().toString());
    }

    @Test
    public void noOfferWhenNotNewerSnoozedOrAlreadyChecking() throws Exception {
        // The app's own check, 4 s after start, finds the offer; "Позже" snoozes this version.
        Page.await(500, () -> Page.dialogWith("Позже") != null);
        Page.tap("Позже");
        // Snoozing stores the offered code, 2, under snoozedCode, so the next check shows no
        // offer.
        assertEquals(2, activity.getSharedPreferences("kalisha_tv_ui", 0).getInt("snoozedCode", 0));
        checkFindsNoOffer();
        // A check already running makes a second one do nothing.
        activity.getSharedPreferences("kalisha_tv_ui", 0).edit().clear().commit();
        // Setting the flag by hand acts as a check already running.
        AppUtils.updateInProgress = true;
        Page.bridge(activity).checkUpdate();
        // The real pause gives any check that did start time to show its dialog, so the absence
        // that follows means something.
        Thread.sleep(1500);
        Page.await(0, () -> Page.dialogWith("Обновить") == null);
        // Installed 2, offered 2.
        AppUtils.updateInProgress = false;
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Raising the installed code to 2 makes the offer no longer newer.
        info.setLongVersionCode(2);
        checkFindsNoOffer();
    }

    private void checkFindsNoOffer() throws Exception {
        Page.bridge(activity).checkUpdate();
        // Waits for the check to end before asserting that no dialog appeared.
        Page.await(0, () -> !AppUtils.updateInProgress);
        assertNull(Page.dialogWith("Обновить"));
    }

    @Test
    public void aWrongHashOrAFailedDownloadEndsInTheFailureMessage() throws Exception {
        JSONObject offer = new JSONObject().put("versionName", "0.2").put("url", "https://media-portal.example/files/app.apk");
        // A sha256 that does not match the file ends in the damaged-file toast.
        AppUtils.startUpdateDownload(activity, offer.put("sha256", "00"));
        Page.await(0, () -> !AppUtils.updateInProgress);
        assertEquals("Файл обновления повреждён, попробуйте ещё раз", ShadowToast.getTextOfLatestToast());
        // put replaces the url in the same offer, which still has the wrong hash; the absent file
        // fails at download, and the toast names the URL.
        AppUtils.startUpdateDownload(activity, offer.put("url", "https://media-portal.example/files/none.apk"));
        Page.await(0, () -> !AppUtils.updateInProgress);
        assertEquals("Не удалось скачать обновление: https://media-portal.example/files/none.apk", ShadowToast.getTextOfLatestToast());
        // Neither failure starts an installer, and no update.apk is left behind.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new java.io.File(activity.getCacheDir(), "update.apk").exists());
    }
}
