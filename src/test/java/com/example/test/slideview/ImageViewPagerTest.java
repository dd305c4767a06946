/*
 * Checks the image pager from both intents: pages, pinch zoom, share, download, permission
 * handling, close and the options menu. Each test starts a fresh feed server and builds a fresh
 * pager through Robolectric. The main looper only runs when idled, so clicks that post work are
 * followed by an idle, and work done off the main thread is waited for with TestSupport.waitFor.
 * Downloads are compared byte for byte with the files under stubs/feed/media.
 */
package com.example.test.slideview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.technopi.facebookstickers.R;

import feed.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The image pager, started with the intent Mainstickeractivity builds and with the offline one. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewPagerTest {

    /**
     * Started before and stopped after each test, so no test sees another test's server.
     */
    private FeedServer feed;

    @Before
    public void startFeed() throws Exception {
        TestSupport.forgetFileProviderRoots();
        feed = FeedServer.startForApp();
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    /**
     * Builds the intent with the extras the pager reads for the online feed: picture is the feed
     * URL of the category and base name, ext is the extension, id is the page to open, and count
     * is 3 pages. The tests expect page id to come from that URL plus id + 1 and ext; for example,
     * category "dp", name "dp", ext "jpg" and id 2 give dp/dp3.jpg.
     */
    private static <T extends Activity> T online(Class<T> type, String category, String name, String ext, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("picture", "http://www.stickerfeed.example/media/" + category + "/" + name)
                .putExtra("ext", ext).putExtra("page", "online").putExtra("id", id).putExtra("count", 3);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The offline intent names the bundled set "emojis" with 5 pages. Unlike the online pages,
     * page id shows drawable emojis plus id, so id 3 shows R.drawable.emojis3.
     */
    private static ImageViewPager offline(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewPager.class)
                .putExtra("page", "offlinestickers").putExtra("stickername", "emojis").putExtra("id", id).putExtra("count", 5);
        return Robolectric.buildActivity(ImageViewPager.class, intent).setup().get();
    }

    private static void grantStorage() {
        // Robolectric then reports the permission as held, so share and download go ahead instead
        // of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void click(Activity pager, int button) {
        pager.findViewById(button).performClick();
        // Idling runs what the click posted to the main looper, such as toasts, before the test
        // checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page in sight: the pager's child that starts where the pager is scrolled to. */
    private static ImageView shownPage(ViewPager pages) {
        // A ViewPager keeps neighbouring pages as children too, and a child's index need not match
        // its item index, so the shown page is found by its left edge. With page width w and item
        // 1 current, scrollX is w.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return (ImageView) pages.getChildAt(i);
            }
        }
        throw new AssertionError("no page in sight");
    }

    private static byte[] feedFile(String path) throws Exception {
        // The path is relative to the working directory; the feed's responses are expected to
        // match these files.
        return Files.readAllBytes(Paths.get("stubs/feed/media", path));
    }

    private static Intent sharedThroughChooser(Activity pager) {
        // getNextStartedActivity consumes the intent, so each call checks exactly one start.
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void onlinePagesShowTheFeedImagesFromTheTappedOne() throws Exception {
        ImageViewPagerwall pager = online(ImageViewPagerwall.class, "wallpapers", "wall", "jpg", 1);
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        ImageView shown = shownPage(pages);
        // waitFor polls until Glide has set a bitmap on the shown page; the progress view is
        // checked only after that.
        TestSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, pager.findViewById(R.id.progress).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlinePagesShowTheBundledStickers() throws Exception {
        ImageViewPager pager = offline(3);
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(3, pages.getCurrentItem());
        ImageView shown = shownPage(pages);
        TestSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap page = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        Bitmap sticker = BitmapFactory.decodeResource(pager.getResources(), R.drawable.emojis3);
        assertEquals(sticker.getPixel(48, 48), page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
    }

    @Test
    public void pinchScalesThePager() {
        ImageViewPager pager = offline(0);
        View pages = pager.findViewById(R.id.pager);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        long start = SystemClock.uptimeMillis();
        // Each row holds the two fingers' x at one step, with both fingers at y 200. Step 0 puts
        // one finger down, and step 1 adds the second 100 px away. The moves then spread them to
        // 200 and 300 px apart, tripling the span.
        float[][] spans = {{100, 100}, {100, 200}, {50, 250}, {0, 300}};
        for (int step = 0; step < spans.length; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = spans[step][0];
            at[1].x = spans[step][1];
            at[0].y = at[1].y = 200;
            // ACTION_POINTER_DOWN carries the index of the new pointer in its index bits; here
            // that is index 1, the second finger.
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // The events are 20 ms apart from one down time. The first carries one pointer and the
            // rest carry two, with unit precision and zero for the other fields.
            pages.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, action, step == 0 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(pages.getScaleX() > 1.2f);
        // The scale must be uniform: X and Y are compared with no tolerance.
        assertEquals(pages.getScaleX(), pages.getScaleY(), 0f);
    }

    @Test
    public void shareSendsTheCurrentPageThroughTheFileProviderOrTheMediaStore() throws Exception {
        grantStorage();
        // As on a device, the public Downloads folder lies in external storage, where the provider's path points.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // Page 1 of the gif feed is expected to be gif/gif2.gif, which is checked below.
        ImageViewPager online = online(ImageViewPager.class, "gif", "gif", "gif", 1);
        // There is no idle here, because the next check must see the state right after the click,
        // before the download has finished.
        online.findViewById(R.id.btnShare).performClick();
        // The download runs off the main thread: the chooser comes once it is written.
        assertNull(shadowOf(online).peekNextStartedActivity());
        TestSupport.waitFor(() -> shadowOf(online).peekNextStartedActivity() != null);
        Uri stream = sharedThroughChooser(online).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.technopi.facebookstickers.provider", stream.getAuthority());
        // The shared file is looked up in Downloads by the URI's last path segment, which ties the
        // provider URI to the written file.
        File shared = new File(downloads, stream.getLastPathSegment());
        assertArrayEquals(feedFile("gif/gif2.gif"), Files.readAllBytes(shared.toPath()));

        ImageViewPager offline = offline(2);
        click(offline, R.id.btnShare);
        // An offline page is shared through a MediaStore URI, whose authority is media, and it
        // needs no wait.
        assertEquals("media", ((Uri) sharedThroughChooser(offline).getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        TestSupport.refuseMediaStoreImages();
        click(offline, R.id.btnShare);
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheCurrentPageIntoTheAppFolderAndScansIt() throws Exception {
        grantStorage();
        ImageViewPager online = online(ImageViewPager.class, "dp", "dp", "jpg", 2);
        click(online, R.id.btndownload);
        File folder = new File(online.getFilesDir(), "Stickers");
        // The toast is expected only after the file is written and scanned, so waiting for it also
        // waits for the file and the broadcast.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(feedFile("dp/dp3.jpg"), Files.readAllBytes(saved[0].toPath()));
        // The first broadcast must be the media scan of the saved file's file URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Downloaded to gallery", ShadowToast.getTextOfLatestToast());

        // An offline download finishes within the click's idle and adds a second file, so the two
        // saves must not share a name.
        click(offline(4), R.id.btndownload);
        assertEquals(2, folder.list().length);
    }

    @Test
    public void aFailedDownloadIsToldAndNothingIsScannedOrShared() throws Exception {
        grantStorage();
        // Each button is tried on its own fresh pager; the base name nothing is expected not to
        // exist in the feed.
        for (int button : new int[]{R.id.btndownload, R.id.btnShare}) {
            ImageViewPager missing = online(ImageViewPager.class, "dp", "nothing", "jpg", 0);
            // The reset keeps a toast left by the previous pass from satisfying the wait.
            ShadowToast.reset();
            click(missing, button);
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
            // The broadcast list belongs to the application and is not cleared between passes, so
            // an empty list covers both buttons.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
            assertNull(shadowOf(missing).getNextStartedActivity());
        }
    }

    @Test
    public void withoutThePermissionShareAndDownloadAskForIt() {
        // There is no grantStorage here, so both buttons must ask for the permission instead.
        for (int button : new int[]{R.id.btnShare, R.id.btndownload}) {
            ImageViewPager pager = online(ImageViewPager.class, "gif", "gif", "gif", 0);
            click(pager, button);
            ShadowActivity.PermissionsRequest asked = shadowOf(pager).getLastRequestedPermission();
            assertEquals(23, asked.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
            // Robolectric records a permission request as a started activity with this action;
            // nothing else may be started after it.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(pager).getNextStartedActivity().getAction());
            assertNull(shadowOf(pager).getNextStartedActivity());
            // File.list gives null for a folder that does not exist, which shows nothing was
            // written.
            assertNull(new File(pager.getFilesDir(), "Stickers").list());
        }
    }

    @Test
    public void thePermissionAnswerIsToasted() {
        ImageViewPager pager = offline(0);
        // The test expects the toast to follow the grant result alone: request code 23 with a read
        // permission name still gets the granted text.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        pager.onRequestPermissionsResult(23, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted!! Click on Download or Share", ShadowToast.getTextOfLatestToast());
        assertTrue(!pager.isFinishing());
        pager.onRequestPermissionsResult(23, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeAndBackFinish() {
        ImageViewPager closed = offline(0);
        click(closed, R.id.btnClose);
        assertTrue(closed.isFinishing());
        ImageViewPager backed = offline(0);
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
    }

    @Test
    public void menuSharesTheAppRatesItAndUpFinishes() {
        TestSupport.checkOptionsMenu(offline(0));
    }
}
