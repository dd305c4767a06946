/*
 * Drives TopActivity's real tabs and sticker dialog in Robolectric, with a fresh TopActivity for
 * each test. A tab is shown by moving the pager and committing its fragment, a sticker is opened
 * by tapping its cell, and each dialog button click is followed by an idle. Sending to another app
 * depends on which packages the test registers as image receivers. Saved copies are checked byte
 * for byte against the raw drawable.
 */
package com.example.test.slideview;

import static com.example.test.slideview.TestSupport.tapCell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.test.slideview.activity.Mainsmsactivity;
import com.example.test.slideview.activity.Mainstickeractivity;
import com.example.test.slideview.activity.TopActivity;
import com.technopi.facebookstickers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The main screen's six sticker tabs and the dialog a tapped sticker opens, through the real fragments. */
@RunWith(RobolectricTestRunner.class)
public class StickerTabsTest {

    private TopActivity top;
    private ViewPager pager;

    @Before
    public void openMainScreen() throws ReflectiveOperationException {
        TestSupport.forgetFileProviderRoots();
        top = Robolectric.buildActivity(TopActivity.class).setup().get();
        pager = top.findViewById(R.id.pager);
    }

    private RecyclerView showTab(int tab) {
        // There is no smooth scroll, so the page switch is immediate; the idle lets the adapter's
        // fragment transaction commit.
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        // This is the tag FragmentPagerAdapter gives its fragments, the pager id followed by the
        // position, so tab 2 ends in :2. The fragment's view must hold recycler_view.
        Fragment fragment = top.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    private Dialog openSticker(int tab, int position) {
        tapCell(showTab(tab), position);
        // ShadowDialog keeps the most recently shown dialog, which is the one this tap opened.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installImageReceiver(String packageName) throws Exception {
        ComponentName receiver = new ComponentName(packageName, packageName + ".Share");
        shadowOf(top.getPackageManager()).addActivityIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(top.getPackageManager()).addIntentFilterForActivity(receiver, filter);
    }

    private byte[] drawableBytes(String name) throws Exception {
        // Reads the drawable's raw file by name, for example "face3", so a saved copy must equal
        // the resource file exactly, not a re-encoded bitmap.
        int id = top.getResources().getIdentifier(name, "drawable", top.getPackageName());
        try (InputStream in = top.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    private File onlyFileIn(String folder) {
        // listFiles gives null when the folder is missing, which fails the test with an exception
        // rather than at the count check.
        File[] files = new File(top.getFilesDir(), folder).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void sixTitledTabsEachAThreeColumnGridOfItsStickers() {
        PagerAdapter tabs = pager.getAdapter();
        // Titles and drawable prefixes differ per tab; for example, tab 5 is titled funny but its
        // cells use stickers1, stickers2 and so on.
        String[] titles = {"emojis", "faces", "characters", "shadows", "family", "funny"};
        String[] prefixes = {"emojis", "face", "character", "shadow", "family", "stickers"};
        int[] counts = {531, 221, 491, 151, 240, 307};
        assertEquals(6, tabs.getCount());
        for (int tab = 0; tab < 6; tab++) {
            assertEquals(titles[tab], tabs.getPageTitle(tab));
            RecyclerView grid = showTab(tab);
            assertEquals(counts[tab], grid.getAdapter().getItemCount());
            assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            // The cell at position 1 is cast directly to ImageView and must have been created from
            // the prefix plus 1, so cell n shows drawable prefix + n.
            ImageView cell = (ImageView) grid.getLayoutManager().findViewByPosition(1);
            assertEquals(top.getResources().getIdentifier(prefixes[tab] + 1, "drawable", top.getPackageName()),
                    shadowOf(cell.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void categoryAndSmsButtonsOpenTheirScreens() {
        int[] buttons = {R.id.btn_stickers, R.id.btn_gif, R.id.btn_wallpapers, R.id.btn_dp};
        String[] categories = {"stickers", "gif", "wallpapers", "dp"};
        for (int i = 0; i < buttons.length; i++) {
            top.findViewById(buttons[i]).performClick();
            // Each click must start exactly one activity, consumed here before the next button is
            // tried.
            Intent started = shadowOf(top).getNextStartedActivity();
            assertEquals(Mainstickeractivity.class.getName(), started.getComponent().getClassName());
            assertEquals(categories[i], started.getStringExtra("category"));
        }
        top.findViewById(R.id.btn_sms).performClick();
        assertEquals(Mainsmsactivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensTheStickerDialogAndCloseDismissesIt() {
        Dialog dialog = openSticker(5, 4);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.btnclose);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveWritesTheStickerBytesIntoTheAppFolder() throws Exception {
        click(openSticker(0, 2), R.id.btnsave);
        File saved = onlyFileIn("Stickers");
        // The saved name is img followed by digits with a jpg extension, while the bytes are the
        // drawable's unchanged; tab 0 cell 2 is emojis2.
        assertTrue(saved.getName().matches("img\\d+\\.jpg"));
        assertArrayEquals(drawableBytes("emojis2"), Files.readAllBytes(saved.toPath()));
        assertEquals("Downloaded to Folder :-Stickers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendGoesToTheInstalledAppThroughTheFileProvider() throws Exception {
        installImageReceiver("com.whatsapp");
        // Tab 1 cell 3 is face3. The send goes straight to the registered package, not through a
        // chooser.
        click(openSticker(1, 3), R.id.btnwhatsapp);
        Intent sent = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.technopi.facebookstickers.provider", stream.getAuthority());
        // The copy is made in the Download folder under the app's files directory, and the
        // provider URI's path ends with its name.
        File copy = onlyFileIn("Download");
        assertTrue(stream.getPath().endsWith(copy.getName()));
        assertArrayEquals(drawableBytes("face3"), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void sendToAnAppThatIsNotInstalledOnlyToasts() throws Exception {
        installImageReceiver("com.whatsapp");
        // Only one package is registered and this button targets a different one, so nothing
        // resolves and nothing starts.
        click(openSticker(2, 0), R.id.btnfacebook);
        assertNull(shadowOf(top).getNextStartedActivity());
        assertEquals("Facebook is not Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsappDpAttachesTheMediaStoreCopyOnceOrToastsWhenTheStoreRefusesIt() throws Exception {
        installImageReceiver("com.whatsapp");
        // Every tab is tried with cell 1, so the dp action must behave the same for all six sets.
        for (int tab = 0; tab < 6; tab++) {
            click(openSticker(tab, 1), R.id.btnwhatsappdp);
            Intent attach = shadowOf(top).getNextStartedActivity();
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals("com.whatsapp", attach.getPackage());
            assertEquals("image/jpg", attach.getType());
            assertEquals("media", attach.getData().getAuthority());
            // Each tap starts exactly one activity, the attach intent itself.
            assertNull(shadowOf(top).getNextStartedActivity());
        }
        // From here on the media store refuses new images, so each tab's dp action must toast and
        // start nothing.
        TestSupport.refuseMediaStoreImages();
        for (int tab = 0; tab < 6; tab++) {
            click(openSticker(tab, 2), R.id.btnwhatsappdp);
            assertNull(shadowOf(top).getNextStartedActivity());
            assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void moreOpensTheShareChooserWithTheSticker() {
        click(openSticker(4, 5), R.id.btnmore);
        Intent chooser = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.technopi.facebookstickers.provider", stream.getAuthority());
        // The shared sticker is copied into the Download folder, one file for the one share.
        assertTrue(new File(top.getFilesDir(), "Download").list().length == 1);
    }
}
