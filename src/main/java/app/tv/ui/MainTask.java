/*
 * Runs one of many actions on a MainActivity, chosen by the integer id fixed at construction, so
 * the same instance can be posted or run again with the same effect. Most cases only call activity
 * methods or read shared activity fields such as player, webView, root and the panel columns. Some
 * ids chain others: id 0 posts id 10 nine seconds later, and id 7 registers the device and then
 * hands id 8 to the UI thread to load the portal page. Id 4 works out which panel buttons overflow
 * into a second column. It stores the arrangement in panelLayoutKey, so views are only moved when
 * that arrangement changes.
 */
package app.tv.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.milavan.tv.MainActivity;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class MainTask implements Runnable {
    /**
     * Selects the action in run(); ids 0 to 28 have their own cases, and any other value falls to
     * the default sleep timer dialog.
     */
    public final int id;
    public final MainActivity activity;

    public MainTask(int id, MainActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                ExoPlayer player = this.activity.player;
                // A missing player or a finishing activity skips everything here, including the
                // delayed recheck.
                if (player != null && !this.activity.isFinishing()) {
                    player.setPlayWhenReady(true);
                    // restorePlayer runs only when the player still is not playing after
                    // playWhenReady was set to true.
                    if (!player.isPlaying()) {
                        this.activity.restorePlayer(player);
                    }
                    // The web view serves only as the handler for the delayed post. If it was
                    // never set, an exception is thrown after setPlayWhenReady and restorePlayer
                    // have already run, and no recheck is scheduled.
                    View web = this.activity.webView;
                    if (web == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    // Re-checks after 9 seconds with id 10, which starts the watchdog only if the
                    // player still reports getPlayWhenReady() true and isPlaying() false.
                    web.postDelayed(new MainTask(10, this.activity), 9000L);
                }
                return;
            }
            // Ids 1 and 12 do the same thing: start playback unless the activity is finishing.
            case 1:
                if (this.activity.isFinishing()) {
                    return;
                }
                this.activity.startPlayback();
                return;
            case 2:
                // Any Exception from stop() is ignored, so finish() is still reached.
                try {
                    ExoPlayer player = this.activity.player;
                    if (player != null) {
                        player.stop();
                    }
                } catch (Exception e) {
                }
                this.activity.finish();
                return;
            case 3:
                this.activity.resumePendingUpdate();
                return;
            case 4: {
                // Moves the panel buttons that do not fit into the overflow column
                MainActivity activity = this.activity;
                // Nothing changes on non-TV devices or when either column is null.
                if (activity.isTvDevice()) {
                    LinearLayout buttonColumn = activity.buttonColumn;
                    if (buttonColumn != null) {
                        LinearLayout overflowColumn = activity.overflowColumn;
                        if (overflowColumn != null) {
                            // Density converts the fixed dp amounts below (24, 38, 14 and 10) to
                            // pixels.
                            float density = activity.getResources().getDisplayMetrics().density;
                            // While the panel is collapsed, every panel button and every child of
                            // both columns is hidden except the guide and exit buttons.
                            // Only those two then count toward the height below, and a view listed
                            // twice is simply hidden twice.
                            if (activity.panelCollapsible && !activity.panelExpanded) {
                                Iterable columns = ArraysKt.asList(new LinearLayout[]{buttonColumn, overflowColumn});
                                ArrayList children = new ArrayList<>();
                                Iterator columnIterator = columns.iterator();
                                while (columnIterator.hasNext()) {
                                    ViewGroup column = (LinearLayout) columnIterator.next();
                                    // until(0, n) covers indices 0 to n-1, so an empty column adds
                                    // nothing.
                                    IntRange indices = RangesKt.until(0, column.getChildCount());
                                    ArrayList columnChildren = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
                                    Iterator indexIterator = indices.iterator();
                                    while (true) {
                                        IntIterator index = (IntIterator) indexIterator;
                                        if (!index.hasNext()) {
                                            break;
                                        }
                                        columnChildren.add(column.getChildAt(index.nextInt()));
                                    }
                                    children.addAll(columnChildren);
                                }
                                List allViews = CollectionsKt.plus(activity.panelButtons, children);
                                int viewCount = allViews.size();
                                int position = 0;
                                while (position < viewCount) {
                                    Object item = allViews.get(position);
                                    position++;
                                    View view = (View) item;
                                    if (view != activity.exitButton && view != activity.guideButton) {
                                        view.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // Keeps panelButtons order. The overflow split below takes the tail of
                            // this list, so order decides which buttons move.
                            ArrayList visible = new ArrayList<>();
                            Iterator buttonIterator = activity.panelButtons.iterator();
                            while (buttonIterator.hasNext()) {
                                Object button = buttonIterator.next();
                                if (((View) button).getVisibility() == View.VISIBLE) {
                                    visible.add(button);
                                }
                            }
                            View root = activity.root;
                            if (root == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("root");
                                throw null;
                            }
                            // Example: a root 1080 px tall at density 2 leaves 1080 - 48 = 1032 px
                            // for buttons.
                            float available = root.getHeight() - 24 * density;
                            int visibleCount = visible.size();
                            double total = 0.0;
                            int visibleIndex = 0;
                            while (visibleIndex < visibleCount) {
                                Object item = visible.get(visibleIndex);
                                visibleIndex++;
                                View view = (View) item;
                                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                LinearLayout.LayoutParams params;
                                if (layoutParams instanceof LinearLayout.LayoutParams) {
                                    params = (LinearLayout.LayoutParams) layoutParams;
                                } else {
                                    params = null;
                                }
                                // Uses the measured height once the view is laid out, otherwise
                                // the layout height, and adds the top margin. For example, an
                                // unmeasured button with height 80 and topMargin 8 adds 88.
                                total += (double) ((float) (view.getHeight() > 0 ? view.getHeight()
                                        : params != null ? params.height : 0)
                                        + (params != null ? params.topMargin : 0));
                            }
                            List overflow;
                            // The first (n+1)/2 buttons stay and the rest overflow. With 7 visible
                            // buttons, 4 stay and 3 move; with 6, 3 stay and 3 move. A single
                            // visible button never overflows, however tall it is.
                            if ((float) total > available && visible.size() > 1) {
                                overflow = CollectionsKt.drop(visible, (visible.size() + 1) / 2);
                            } else {
                                overflow = CollectionsKt.emptyList();
                            }
                            // The key joins the mapped form of each visible button with the
                            // overflow count. The rebuild below runs only when this key differs
                            // from the stored one, and the new key is stored first.
                            String layoutKey = CollectionsKt.joinToString(visible, ",", "", "", -1, "...", new MappedValueFunction(4)) + "|" + overflow.size();
                            if (!Intrinsics.areEqual(layoutKey, activity.panelLayoutKey)) {
                                activity.panelLayoutKey = layoutKey;
                                // Finds the first panel button that has focus before the columns
                                // are emptied, so focus can be given back after the views are
                                // re-added.
                                Iterator focusIterator = activity.panelButtons.iterator();
                                Object focusedItem;
                                do {
                                    if (!focusIterator.hasNext()) {
                                        focusedItem = null;
                                        break;
                                    }
                                    focusedItem = focusIterator.next();
                                } while (!((View) focusedItem).isFocused());
                                View focused = (View) focusedItem;
                                // Every panel button, hidden or not, is re-added in panelButtons
                                // order to exactly one column. Afterwards the two columns hold
                                // only panel buttons.
                                buttonColumn.removeAllViews();
                                overflowColumn.removeAllViews();
                                for (Iterator iterator = activity.panelButtons.iterator(); iterator.hasNext();) {
                                    View button = (View) iterator.next();
                                    if (overflow.contains(button)) {
                                        overflowColumn.addView(button, button.getLayoutParams());
                                        continue;
                                    }
                                    buttonColumn.addView(button, button.getLayoutParams());
                                }
                                if (focused != null) {
                                    // post runs requestFocus on a later turn of the UI thread,
                                    // after the re-adding here is finished.
                                    focused.post(focused::requestFocus);
                                }
                                // Takes the width of the first panel button whose layout width is
                                // positive. With none, it falls back to 38 dp, which is 76 px at
                                // density 2.
                                Iterator widthIterator = activity.panelButtons.iterator();
                                Object sizedItem;
                                do {
                                    if (!widthIterator.hasNext()) {
                                        sizedItem = null;
                                        break;
                                    }
                                    sizedItem = widthIterator.next();
                                } while (((View) sizedItem).getLayoutParams().width <= 0);
                                View sized = (View) sizedItem;
                                ViewGroup.LayoutParams sizedParams;
                                int width;
                                if (sized != null && (sizedParams = sized.getLayoutParams()) != null) {
                                    width = sizedParams.width;
                                } else {
                                    width = (int) (38 * density);
                                }
                                ViewGroup.LayoutParams overflowParams = overflowColumn.getLayoutParams();
                                ViewGroup.MarginLayoutParams marginParams;
                                if (overflowParams instanceof FrameLayout.LayoutParams) {
                                    marginParams = (FrameLayout.LayoutParams) overflowParams;
                                } else {
                                    marginParams = null;
                                }
                                if (marginParams != null) {
                                    // The overflow column sits the button width plus 24 dp in from
                                    // the end edge. At density 2 with width 76 this is 28 + 76 +
                                    // 20 = 124 px. The margin is applied only when the column has
                                    // FrameLayout parameters.
                                    marginParams.setMarginEnd((int) (14 * density) + width + (int) (10 * density));
                                    overflowColumn.setLayoutParams(marginParams);
                                }
                            }
                            // Runs on every pass, even when the layout key did not change. The
                            // overflow column is shown only if the main column is visible and the
                            // overflow column has children.
                            overflowColumn.setVisibility(buttonColumn.getVisibility() == View.VISIBLE
                                    && overflowColumn.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                }
                return;
            }
            case 5:
                this.activity.refreshUi();
                return;
            case 6:
                AppUtils.registerDevice(this.activity.getAndroidId());
                return;
            case 7:
                AppUtils.registerDevice(this.activity.getAndroidId());
                // WebView calls must happen on the UI thread, so the page load is handed to
                // runOnUiThread after registration.
                this.activity.runOnUiThread(new MainTask(8, this.activity));
                return;
            case 8: {
                WebView webView = this.activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // The request headers are built from the device's Android id.
                webView.loadUrl("https://media-portal.example/tv/", AppUtils.buildRequestHeaders(this.activity.getAndroidId()));
                return;
            }
            case 9:
                this.activity.onDelayedStart();
                return;
            case 10: {
                ExoPlayer player = this.activity.player;
                if (player != null && player.getPlayWhenReady() && !player.isPlaying()) {
                    this.activity.startWatchdog(true);
                }
                return;
            }
            case 11:
                Toast.makeText(this.activity,
                        "\u0421\u0432\u044f\u0437\u044c \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430",
                        Toast.LENGTH_SHORT).show();
                return;
            case 12:
                if (this.activity.isFinishing()) {
                    return;
                }
                this.activity.startPlayback();
                return;
            case 13:
                this.activity.refreshUi();
                return;
            case 14:
                // The script calls onNativePanel only if the page defines it, so a page without it
                // raises no error.
                this.activity.runWebScript("window.onNativePanel&&onNativePanel()");
                return;
            case 15:
                this.activity.showPage();
                return;
            case 16:
                this.activity.updatePanel(false, true);
                this.activity.restoreFocus();
                return;
            case 17: {
                // Asks for the current PIN if one is set, otherwise for a new one
                if (this.activity.isTvDevice()) {
                    // Preferences file opened with mode 0 (MODE_PRIVATE). A missing key yields the
                    // empty default, and null is also treated as empty.
                    String pin = this.activity.getSharedPreferences("kalisha_tv_parent", 0).getString("h", "");
                    if ((pin != null ? pin : "").length() > 0) {
                        // A stored PIN leads to a verification prompt handled by ActionDispatcher
                        // 0.
                        this.activity.showPinDialog("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0442\u0435\u043a\u0443\u0449\u0438\u0439 PIN",
                                "\u0420\u043e\u0434\u0438\u0442\u0435\u043b\u044c\u0441\u043a\u0438\u0439 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u044c",
                                new ProbeTask(0), new ActionDispatcher(0, this.activity));
                        return;
                    }
                }
                // Reached when no PIN is stored, and always on non-TV devices; the entry is
                // handled by ActionDispatcher 1.
                this.activity.showPinDialog("\u041f\u0440\u0438\u0434\u0443\u043c\u0430\u0439\u0442\u0435 PIN",
                        "4 \u0446\u0438\u0444\u0440\u044b", new ProbeTask(0), new ActionDispatcher(1, this.activity));
                return;
            }
            case 18:
                try {
                    // Opens the overlay permission settings for this package through a "package:"
                    // URI. Any exception, such as ActivityNotFoundException when no screen handles
                    // the action, is ignored.
                    this.activity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            Uri.parse("package:" + this.activity.getPackageName())));
                } catch (Exception e) {
                }
                return;
            case 19:
                this.activity.showRemindSetup();
                return;
            case 20:
                // updateControlsVisibility runs only when the flag actually changes from true to
                // false.
                if (this.activity.archiveProgress) {
                    this.activity.archiveProgress = false;
                    this.activity.updateControlsVisibility();
                }
                return;
            case 21:
                MainActivity.showAuxPage(this.activity);
                return;
            case 22:
                this.activity.hideOverlays();
                return;
            case 23: {
                WebView view = this.activity.auxWebView;
                if (view != null) {
                    try {
                        // Removal and destroy are best effort.
                        ViewGroup root = this.activity.root;
                        if (root == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("root");
                            throw null;
                        }
                        root.removeView(view);
                        view.destroy();
                    } catch (Exception e) {
                    }
                }
                // The aux fields are reset even when there was no aux view or its removal threw,
                // so the next aux page starts from an empty state.
                this.activity.auxWebView = null;
                this.activity.auxWebReady = false;
                this.activity.auxWebShown = false;
                this.activity.auxWebUrl = "";
                this.activity.auxWebCounter = 0;
                return;
            }
            case 24:
                AppUtils.refresh(this.activity);
                return;
            case 25:
                this.activity.setDimmed(true);
                return;
            case 26: {
                ExoPlayer player = this.activity.player;
                if (player != null) {
                    // Unlike id 0, this only resumes the player, with no restore and no delayed
                    // recheck.
                    player.setPlayWhenReady(true);
                }
                return;
            }
            case 27:
                // QR code scan (format 256) on non-TV devices
                if (!this.activity.isTvDevice()) {
                    // Any Throwable while setting up the scan shows a toast instead of leaving the
                    // activity. The success listener is attached before the failure listener.
                    try {
                        GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build();
                        // startScan returns a Task that completes later. The listeners run when
                        // the scan ends, outside this try, so the catch covers only setting up the
                        // scan.
                        Task<Barcode> task = GmsBarcodeScanning.getClient(this.activity, options).startScan();
                        ActionDispatcher successAction = new ActionDispatcher(6, this.activity);
                        OnSuccessListener<Barcode> successListener = successAction::invoke;
                        task.addOnSuccessListener(successListener);
                        WindowInsetsListener failureListener = new WindowInsetsListener(this.activity);
                        task.addOnFailureListener(failureListener);
                    } catch (Throwable e) {
                        Toast.makeText(this.activity,
                                "\u041d\u0435 \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u043a\u0430\u043c\u0435\u0440\u0443",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            case 28:
                this.activity.exitApp();
                return;
            default: {
                // Sleep timer dialog
                Pair[] options = new Pair[9];
                // Each option pairs a shown label with the value passed on when it is picked:
                // minute counts from 15 to 120, "end" or "off".
                options[0] = new Pair("15 \u043c\u0438\u043d", "15");
                options[1] = new Pair("20 \u043c\u0438\u043d", "20");
                options[2] = new Pair("30 \u043c\u0438\u043d", "30");
                options[3] = new Pair("45 \u043c\u0438\u043d", "45");
                options[4] = new Pair("1 \u0447\u0430\u0441", "60");
                options[5] = new Pair("1,5 \u0447\u0430\u0441\u0430", "90");
                options[6] = new Pair("2 \u0447\u0430\u0441\u0430", "120");
                options[7] = new Pair("\u041f\u043e\u0441\u043b\u0435 \u0441\u0435\u0440\u0438\u0438", "end");
                options[8] = new Pair("\u0412\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c", "off");
                Iterable optionList = ArraysKt.asList(options);
                EmojiDialog dialog = new EmojiDialog(this.activity);
                dialog.createReactionIcon("\u263e");
                dialog.addTitle("\u0422\u0430\u0439\u043c\u0435\u0440 \u0441\u043d\u0430");
                GridLayout grid = new GridLayout(this.activity);
                // Nine options in three columns give three full rows.
                grid.setColumnCount(3);
                grid.setClipChildren(false);
                grid.setClipToPadding(false);
                for (Pair option : (Iterable<Pair>) optionList) {
                    String label = (String) option.getFirst();
                    String value = (String) option.getSecond();
                    // ActionTask receives the dialog, the activity and the option's value when the
                    // button is pressed.
                    TextView button = dialog.createButton(label, false, new ActionTask(dialog, this.activity, value, 6));
                    button.setTextSize(14.0F);
                    if (Intrinsics.areEqual(value, "off")) {
                        // Only the "off" option gets this fixed text color.
                        button.setTextColor(-1750963);
                    }
                    // GridLayout.UNDEFINED leaves the cell position unspecified. Weight 1 with width
                    // 0 makes the three cells share each row equally.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED,
                            1.0F), GridLayout.spec(GridLayout.UNDEFINED, 1.0F));
                    params.width = 0;
                    // dp converts dialog units to pixels for the 46-unit cell height and the
                    // 3-unit margins.
                    params.height = dialog.dp(46);
                    int margin = dialog.dp(3);
                    params.setMargins(margin, margin, margin, margin);
                    grid.addView(dialog.wrapButton(button), params);
                }
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the grid spans the dialog width and
                // wraps its rows, with a 12-unit gap above.
                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(-1, -2);
                gridParams.topMargin = dialog.dp(12);
                dialog.container.addView(grid, gridParams);
                // The close button sits in its own row below the grid and uses ControllerAction
                // with code 9.
                dialog.addButtonRow(dialog.createButton("\u0417\u0430\u043a\u0440\u044b\u0442\u044c", false, new ControllerAction(dialog, 9)));
                EmojiDialogKt.showDialog(dialog, 380, true);
                return;
            }
        }
    }
}
