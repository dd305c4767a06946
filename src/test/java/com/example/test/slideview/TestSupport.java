/*
 * Static helpers for the Robolectric activity tests. tapCell sends a down/up pair to a
 * RecyclerView cell, then drains the main looper so the click handler runs. waitFor alternates
 * draining the main looper with short sleeps, because Volley and Glide finish on their own threads
 * and post results back. forgetFileProviderRoots and refuseMediaStoreImages reset or replace
 * process-wide state before a test saves a picture. checkOptionsMenu drives a screen's menu and
 * reads back the intents it started, in order.
 */
package com.example.test.slideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.technopi.facebookstickers.R;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: a finger tap on a grid cell, waiting for the app's HTTP clients, the options menu. */
public final class TestSupport {

    /**
     * No instances: every member is static.
     */
    private TestSupport() {
    }

    /** Taps the grid's cell at the given adapter position as a finger would (down, then up). */
    public static void tapCell(RecyclerView grid, int position) {
        // The cell must be laid out on screen, because findViewByPosition gives null otherwise and
        // the next line then throws a NullPointerException.
        View cell = grid.getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the grid, which is the frame dispatchTouchEvent on
        // the grid expects; a cell with left 0 and width 200 is hit at x = 100.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it reads as a tap rather than a
        // drag or a long press.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the touch posted to the main looper, such as the click, so callers can assert
        // right after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: Volley and Glide deliver there from their threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each give about 10 seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Drains first, so results already posted are delivered before the condition is
            // checked; a condition that already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * FileProvider caches its roots in a static map for the life of the class loader, which
     * Robolectric shares between tests that each get their own data folder.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // getDeclaredField throws NoSuchFieldException if the library has no field of that name,
        // and this method passes it on.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is static, so get(null) reads it; once it is cleared, the next lookup builds
        // the roots from the current test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The media store writes no image, as without the storage permission, so insertImage gives null. */
    public static void refuseMediaStoreImages() {
        // Replaces the provider behind the media store authority in Robolectric's resolver for the
        // rest of the test; insert echoes the table uri, but no openFile is overridden, so writing
        // image bytes into it fails.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return uri;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Queries give null, not an empty cursor.
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                // Nothing is ever deleted or updated, so both calls report zero rows.
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The options menu: share the app's text through a chooser, open the market, and up finishes. */
    public static void checkOptionsMenu(Activity screen) {
        // clickMenuItem must find the item and have it handled, or the assert fails.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_name));
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started activity in order.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("choose one", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real send intent in EXTRA_INTENT, and the shared text is read
        // from that inner intent.
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Let me recommend you this application"));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_rate));
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals("Select", rate.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("market", ((Intent) rate.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
        // Exactly two activities started: one for share and one for rate.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Calls the handler directly with the home id, the one the up arrow sends.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }
}
