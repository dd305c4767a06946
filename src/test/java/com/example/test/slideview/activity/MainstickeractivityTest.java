/*
 * Checks Mainstickeractivity, which takes its category from the "category" extra, loads the feed
 * JSON with Volley and fills a grid whose adapter class depends on that category. Image URLs are
 * compared by reading the private itemList through reflection, because the grid only shows images.
 * Each test starts a FeedServer, either over stubs/feed or over a temporary folder whose JSON the
 * test writes, and stopFeed shuts it afterwards. A tap on a cell is checked through the intent it
 * starts.
 */
package com.example.test.slideview.activity;

import static com.example.test.slideview.TestSupport.tapCell;
import static com.example.test.slideview.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.example.test.slideview.ImageViewPager;
import com.example.test.slideview.ImageViewPagerwall;
import com.example.test.slideview.TestSupport;
import com.example.test.slideview.adapter.ThumbnailAdapter;
import com.example.test.slideview.adapter.WallpaperAdapter;
import com.example.test.slideview.model.StickerItem;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Online categories: the grid Mainstickeractivity fills from the feed stand-in, and a tap on it. */
@RunWith(RobolectricTestRunner.class)
public class MainstickeractivityTest {

    /**
     * The host the app's URLs name; the proxy carries requests to the local server, so the URLs
     * keep this host.
     */
    private static final String HOST = "http://www.stickerfeed.example/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FeedServer feed;

    @After
    public void stopFeed() {
        feed.stop();
    }

    /**
     * setup runs create, start and resume, so the feed request is sent before this returns.
     */
    private Mainstickeractivity open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mainstickeractivity.class).putExtra("category", category);
        return Robolectric.buildActivity(Mainstickeractivity.class, intent).setup().get();
    }

    private static RecyclerView grid(Mainstickeractivity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /**
     * Waits for the first item; a category that never fills makes waitFor fail after about 10
     * seconds.
     */
    private Mainstickeractivity openLoaded(String category) throws InterruptedException {
        Mainstickeractivity screen = open(category);
        waitFor(() -> grid(screen).getAdapter().getItemCount() > 0);
        return screen;
    }

    /**
     * Reflection on the private itemList field; getDeclaredField throws NoSuchFieldException if
     * the field is renamed, failing the test.
     */
    @SuppressWarnings("unchecked")
    private static List<String> urls(Mainstickeractivity screen) throws ReflectiveOperationException {
        Field items = Mainstickeractivity.class.getDeclaredField("itemList");
        items.setAccessible(true);
        List<String> urls = new ArrayList<>();
        for (StickerItem item : (List<StickerItem>) items.get(screen)) {
            urls.add(item.getImageUrl());
        }
        return urls;
    }

    private void waitForLoadToEnd() throws InterruptedException {
        // The load must have shown a dialog, or getLatestDialog is null and the check throws
        // inside waitFor.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoryGridHoldsTheImageUrlsOfItsFeedEntry() throws Exception {
        feed = FeedServer.startForApp();
        Mainstickeractivity screen = openLoaded("stickers");
        assertSame(ThumbnailAdapter.class, grid(screen).getAdapter().getClass());
        String prefix = HOST + "media/stickers/sticker";
        // Each URL is the entry's name, then an index from 1 to count, then "." and ext; a count
        // of 4 gives sticker1.png to sticker4.png.
        assertEquals(List.of(prefix + "1.png", prefix + "2.png", prefix + "3.png", prefix + "4.png"), urls(screen));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tapOpensThePagerOnThatImage() throws Exception {
        feed = FeedServer.startForApp();
        Mainstickeractivity screen = openLoaded("gif");
        tapCell(grid(screen), 2);
        Intent pager = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageViewPager.class.getName(), pager.getComponent().getClassName());
        // The pager gets the entry's bare name and its ext, not a full URL, together with the
        // tapped position as id (2 here) and the entry's count (3).
        assertEquals(HOST + "media/gif/gif", pager.getStringExtra("picture"));
        assertEquals("gif", pager.getStringExtra("ext"));
        assertEquals("online", pager.getStringExtra("page"));
        assertEquals(2, pager.getIntExtra("id", -1));
        assertEquals(3, pager.getIntExtra("count", -1));
    }

    @Test
    public void wallpapersUseTheWallpaperGridAndOpenTheWallpaperPager() throws Exception {
        feed = FeedServer.startForApp();
        Mainstickeractivity screen = openLoaded("wallpapers");
        assertSame(WallpaperAdapter.class, grid(screen).getAdapter().getClass());
        // The third item carries index 3 and the jpg extension.
        assertEquals(HOST + "media/wallpapers/wall3.jpg", urls(screen).get(2));
        tapCell(grid(screen), 0);
        assertEquals(ImageViewPagerwall.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLastEntryOfTheCategoryWins() throws Exception {
        // Written where the activity's request path maps under the served root, since FeedServer
        // resolves request paths to files below that root.
        File json = new File(folder.getRoot(), "json/media/whatsappall.json");
        json.getParentFile().mkdirs();
        // Two dp entries: the later one (png, count 2) replaces the earlier one (jpg, count 3),
        // and nothing from the two is merged; the gif entry is ignored.
        Files.writeString(json.toPath(), "[{\"type\":\"dp\",\"ext\":\"jpg\",\"count\":3,\"name\":\"http://a/x\"},"
                + "{\"type\":\"gif\",\"ext\":\"gif\",\"count\":1,\"name\":\"http://a/g\"},"
                + "{\"type\":\"dp\",\"ext\":\"png\",\"count\":2,\"name\":\"http://a/y\"}]");
        feed = FeedServer.start(folder.getRoot().toPath()).useAsProxy();
        assertEquals(List.of("http://a/y1.png", "http://a/y2.png"), urls(openLoaded("dp")));
    }

    @Test
    public void anUnknownCategoryLoadsNothing() throws Exception {
        feed = FeedServer.startForApp();
        Mainstickeractivity screen = open("songs");
        // Nothing should load, so there is no condition to wait for; the sleep gives a stray
        // request time to answer before the looper drains.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ThumbnailAdapter.class, grid(screen).getAdapter().getClass());
        assertEquals(0, grid(screen).getAdapter().getItemCount());
        // No dialog was ever shown, so an unknown category starts no load.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedLoadLeavesTheGridEmptyAndHidesTheProgress() throws Exception {
        // The empty root answers 404, which is the first failure path.
        feed = FeedServer.start(folder.getRoot().toPath()).useAsProxy();
        Mainstickeractivity notFound = open("stickers");
        waitForLoadToEnd();
        assertEquals(0, grid(notFound).getAdapter().getItemCount());

        // The proxy properties still name the stopped port, so the second request cannot connect,
        // which is the other failure path.
        feed.stop();
        Mainstickeractivity noAnswer = open("stickers");
        waitForLoadToEnd();
        assertEquals(0, grid(noAnswer).getAdapter().getItemCount());
    }

    @Test
    public void menuSharesTheAppRatesItAndUpFinishes() throws Exception {
        feed = FeedServer.startForApp();
        // The feed must run, because setup sends the request and stopFeed stops the server.
        TestSupport.checkOptionsMenu(open("dp"));
    }
}
