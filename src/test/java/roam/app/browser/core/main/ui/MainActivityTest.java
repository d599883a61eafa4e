/*
 * Robolectric tests that drive MainActivity through its drawer, image dialog, downloads and web
 * view callbacks, then check what reaches the screen, the content resolver or the system services.
 * Each test starts from a freshly set-up activity and the first page's web view, captured once in
 * the setup method and shared by every test. Work that the activity posts to the main looper only
 * runs when the tests idle it, so every action is followed by idle() or waitFor() before anything
 * is asserted. Image tests first run the long-press path in openImageDialog(), and Glide is torn
 * down after each test.
 */
package roam.app.browser.core.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.roamexplore.apptree.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import roam.drawer.ui.RecyclerHolder;
import roam.image.info.ImageDialogFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

    /**
     * Kept so the recreate test can rebuild the activity and the back test can finish its
     * lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The first page fragment's web view; its shadow supplies the download listener and web view
     * client the tests call directly.
     */
    private WebView webView;

    @Before
    public void startHost() {
        // setup() takes the activity through create, start, resume and visible before any view is
        // looked up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The looper is idled before reading the first page fragment's web view, so tasks the
        // activity posted while starting have run.
        idle();
        webView = activity.pagerAdapter.fragments.get(0).webView;
    }

    @After
    public void stopGlide() {
        // Glide keeps one process-wide instance; tearing it down after each test stops loads begun
        // in one test from carrying into the next.
        Glide.tearDown();
    }

    @Test
    public void drawerShowsConfigRowsOfBothTypesAndClicksReachTheHost() {
        activity.findViewById(R.id.fab).performClick();
        idle();
        // The drawer's adapter positions 0 and 1 each hold a nested list, the page rows and the
        // setting rows.
        RecyclerView pages = group(0), settings = group(1);
        assertEquals(2, pages.getChildCount());
        // Row 1 of the page group has view type 0 and row 0 of the setting group has view type 1,
        // so both kinds of row are checked.
        assertEquals(0, pages.getChildViewHolder(pages.getChildAt(1)).getItemViewType());
        assertEquals("OpenStreetMap", ((TextView) pages.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals(1, settings.getChildViewHolder(settings.getChildAt(0)).getItemViewType());
        assertNotNull(settings.getChildAt(0).findViewById(R.id.list_switch));

        // Clicking the second page row moves the pager to item 1, and clicking the first setting
        // row turns on JavaScript in the shared web view.
        pages.getChildAt(1).performClick();
        assertEquals(1, activity.pager.getCurrentItem());
        settings.getChildAt(0).performClick();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    /**
     * On a short screen the drawer's rows overflow it. A drag that starts on a group's own list
     * scrolls the drawer, and the button shrinks away while the finger is still down (no fling).
     */
    @Test
    @Config(qualifiers = "h100dp")
    public void draggingTheDrawerHidesTheButton() {
        View fab = activity.findViewById(R.id.fab);
        fab.performClick();
        idle();
        long start = SystemClock.uptimeMillis();
        // The drag starts at y=60 and moves up in 10 px steps to y=10, with event times from
        // start+10 to start+50 ms; no ACTION_UP is sent, so the finger stays down.
        activity.drawer.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 50, 60, 0));
        for (int y = 50; y >= 10; y -= 10)
            activity.drawer.dispatchTouchEvent(MotionEvent.obtain(start, start + 60 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
        // One second of looper time lets the button's shrink animation end before its scale is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.drawer.computeVerticalScrollOffset() > 0);
        assertEquals(0f, fab.getScaleX(), 0f);
    }

    @Test
    public void imageInfoShowsSizeAndMd5OfTheLoadedImage() throws Exception {
        ImageDialogFragment fragment = openImageDialog();
        Dialog imageDialog = fragment.getDialog();
        imageDialog.findViewById(R.id.info).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != imageDialog);

        File file = fragment.imageDialog.file;
        Bitmap bitmap = fragment.imageDialog.bitmap;
        // BigInteger with signum 1 reads the digest as unsigned, and %032x keeps leading zeros so
        // the hex always has 32 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Image size: " + bitmap.getWidth() + "x" + bitmap.getHeight()));
        assertTrue(message, message.contains(Formatter.formatFileSize(activity, file.length())));
        assertTrue(message, message.contains(md5));
    }

    @Test
    public void imageSaveAsksForADocumentAndWritesTheImageToIt() throws Exception {
        ImageDialogFragment fragment = openImageDialog();
        fragment.getDialog().findViewById(R.id.save).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());

        // Registering the stream makes anything written to this content URI land in the byte
        // array.
        Uri document = Uri.parse("content://documents/saved.png");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(document, written);
        // Handing back the document as the result of the create-document request starts the write;
        // the toast shows once a worker posts it to the looper.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(document));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        assertTrue(written.size() > 0);
    }

    @Test
    public void imageDialogComesBackWithItsImageWhenTheScreenIsRecreated() throws Exception {
        openImageDialog();
        // recreate() tears the activity down and restores it from saved state, so the dialog
        // fragment is found again by its "image" tag.
        activity = controller.recreate().get();
        idle();
        assertNotNull(activity.pagerAdapter.fragments.get(0).webView);
        ImageDialogFragment fragment = (ImageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("image");
        waitFor(() -> fragment.imageDialog.bitmap != null);
    }

    @Test
    public void backClosesTheImageDialogThenTheScreen() throws Exception {
        // Back on the dialog dismisses its fragment; back on the activity then finishes it, and
        // the lifecycle is driven to destroy.
        openImageDialog().getDialog().onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("image"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void downloadAsksFirstWithTheFileNameThenSavesUnderIt() {
        // The header offers notes.csv, yet the prompt is expected to name get.bin, built from the
        // URL's last path segment.
        shadowOf(webView).getDownloadListener().onDownloadStart(
                "https://files.test/get?id=42", "agent", "attachment; filename=\"notes.csv\"", "text/csv", 1024);
        idle();
        TextView text = (TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Download get.bin?", text.getText().toString());

        // Pressing the snackbar action is what queues the request with the download manager.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath().endsWith("/get.bin"));
    }

    @Test
    public void sslButtonsProceedOrCancelTheLoad() {
        RecordingSslHandler proceeded = new RecordingSslHandler(), cancelled = new RecordingSslHandler();
        // A null SslError is passed; only the dialog's buttons and the handler calls are checked.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, proceeded, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, cancelled, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("proceed", proceeded.answer);
        assertEquals("cancel", cancelled.answer);
    }

    @Test
    public void urlOverrideTakesOnlyTheEmptyPage() {
        // Only about:empty is taken by the client; an ordinary https page is left for the web view
        // to load.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "about:empty"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pages.test/"));
    }

    private RecyclerView group(int index) {
        // Each drawer row at an adapter position is a RecyclerHolder that wraps its own nested
        // RecyclerView.
        return ((RecyclerHolder) activity.drawer.findViewHolderForAdapterPosition(index)).recyclerView;
    }

    /**
     * Long-presses an image in the page and picks "View image"; returns once the image is loaded.
     */
    private ImageDialogFragment openImageDialog() throws Exception {
        // A 3x2 PNG is written to the cache dir so the dialog has a real file to load, measure and
        // hash; its path becomes an image-type hit-test result.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(1, 1, 0xFF336699);
        File file = new File(activity.getCacheDir(), "page-image.png");
        ImageIO.write(image, "png", file);
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, file.getAbsolutePath()));
        // Robolectric's web view keeps no long-click listener, so the page's one is called here.
        assertTrue(activity.pagerAdapter.fragments.get(0).support.onLongClick(webView));
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the long-press menu is the one that opens the image dialog.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        ImageDialogFragment fragment = (ImageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("image");
        waitFor(() -> fragment.imageDialog.bitmap != null);
        return fragment;
    }

    private static void idle() {
        // Runs every main-looper task due within the next 100 ms of looper time, moving the clock
        // on by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper until the condition holds: worker threads post their results there.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms real sleep plus idle(), so worker threads get wall time and
        // their posted results get run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Asserting once more turns a condition that never held into a test failure instead of a
        // silent return.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Records which of proceed or cancel the dialog's buttons call, in place of a handler from a
     * real web view.
     */
    private static class RecordingSslHandler extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }
}
