/*
 * Drives Mainsmsactivity against FeedServer, the local HTTP server reached through the JVM proxy
 * properties. Each test starts the server before setup, so the first Volley request already goes
 * to it. The test then waits for the reply on the main looper, taps a row and presses one of that
 * row's buttons. Results are read back from started intents, the clipboard, toasts, the permission
 * request and the files folder. Every test assigns feed, and stopFeed shuts it after the test.
 */
package com.example.test.slideview.activity;

import static com.example.test.slideview.TestSupport.tapCell;
import static com.example.test.slideview.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.test.slideview.TestSupport;
import com.technopi.facebookstickers.R;

import feed.FeedServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The SMS screen: rows from the feed stand-in, and the buttons of a tapped row. */
@RunWith(RobolectricTestRunner.class)
public class MainsmsactivityTest {

    /**
     * Must equal, in number and order, the texts the served SMS feed holds; openAndTapRow waits
     * for exactly this many rows.
     */
    private static final String[] TEXTS = {"Good morning! Have a bright day.", "Thinking of you today.", "Happy birthday, my friend!"};

    /**
     * Gives each test an empty root; serving that root makes every feed request answer 404.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FeedServer feed;
    private Mainsmsactivity screen;

    @After
    public void stopFeed() {
        feed.stop();
    }

    private RecyclerView rows() {
        return screen.findViewById(R.id.recycler_view);
    }

    /**
     * The server and proxy come first, because setup runs create and so sends the feed request at
     * once. Returns the tapped row so a button inside it can be clicked.
     */
    private View openAndTapRow(int position) throws Exception {
        feed = FeedServer.startForApp();
        screen = Robolectric.buildActivity(Mainsmsactivity.class).setup().get();
        // Waits for exactly three rows; a feed with another count makes waitFor fail after about
        // 10 seconds.
        waitFor(() -> rows().getAdapter().getItemCount() == TEXTS.length);
        tapCell(rows(), position);
        return rows().getLayoutManager().findViewByPosition(position);
    }

    private void click(View row, int button) {
        row.findViewById(button).performClick();
        // Drains the looper so what the button posted, such as a toast or a started chooser, is
        // done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTheFeedTextsOverTheirImages() throws Exception {
        openAndTapRow(0);
        // The load shows a progress dialog, so getLatestDialog is not null; by the time the rows
        // are in, that dialog is hidden.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // The progress stays down once the feed is in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A further second on the clock does not bring the dialog back.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 2; i++) {
            View row = rows().getLayoutManager().findViewByPosition(i);
            assertEquals(TEXTS[i], ((TextView) row.findViewById(R.id.description)).getText().toString());
        }
        ImageView image = rows().getLayoutManager().findViewByPosition(0).findViewById(R.id.image);
        // Glide decodes on background threads, so a single idle is not enough and the test polls
        // instead.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aTappedRowSharesItsText() throws Exception {
        click(openAndTapRow(1), R.id.btn_smsshare);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("choose one", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(TEXTS[1], ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTappedRowCopiesItsText() throws Exception {
        click(openAndTapRow(1), R.id.btn_copy);
        ClipData clip = ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("Copied Text", clip.getDescription().getLabel());
        assertEquals(TEXTS[1], clip.getItemAt(0).getText());
        assertEquals("Copied!!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * NATIVE graphics makes the bitmap encode real JPEG data, which the check on the file's first
     * bytes depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTappedRowSharesItsPictureAsJpeg() throws Exception {
        // The app's provider must map into this test's files folder, not one left cached from an
        // earlier test.
        TestSupport.forgetFileProviderRoots();
        // With the permission granted, the share saves the picture instead of asking, unlike the
        // test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(openAndTapRow(0), R.id.btn_imageshare);
        // listFiles gives null if Pictures was never made, so a share that saved nothing fails
        // here; exactly one file must be saved.
        File[] saved = new File(screen.getFilesDir(), "Pictures").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // JPEG files start with these two bytes.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared uri comes from the app's FileProvider authority, and its last segment is the
        // saved file's name, tying the share to the file.
        assertEquals("com.technopi.facebookstickers.provider", stream.getAuthority());
        assertEquals(saved[0].getName(), stream.getLastPathSegment());
    }

    @Test
    public void withoutThePermissionSharingThePictureAsksAndTheAnswerIsToasted() throws Exception {
        click(openAndTapRow(0), R.id.btn_imageshare);
        // The activity asks with request code 23, and the answers below must carry the same code
        // to be handled.
        assertEquals(23, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Without the permission, nothing is saved and the Pictures folder is not even created, so
        // list() gives null.
        assertEquals(null, new File(screen.getFilesDir(), "Pictures").list());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Calling onRequestPermissionsResult directly plays the answer to the system dialog; the
        // granted answer is checked first, then the denied one, each by its toast.
        screen.onRequestPermissionsResult(23, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted!! Click on Share Quotes Pic", ShadowToast.getTextOfLatestToast());
        screen.onRequestPermissionsResult(23, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadLeavesTheListEmptyAndTheProgressGoesWithinFiveSeconds() throws Exception {
        // An empty folder makes the feed request answer 404, so Volley takes its error path.
        feed = FeedServer.start(folder.getRoot().toPath()).useAsProxy();
        screen = Robolectric.buildActivity(Mainsmsactivity.class).setup().get();
        // After the dialog is hidden, five more seconds on the clock must not show it again, and
        // the list must stay empty.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows().getAdapter().getItemCount());
    }

    @Test
    public void menuSharesTheAppRatesItAndUpFinishes() throws Exception {
        // The feed is started here too, because stopFeed stops it and setup sends the request.
        openAndTapRow(0);
        TestSupport.checkOptionsMenu(screen);
    }
}
