/*
 * Drives a whole launch in Robolectric. It starts the feed server, builds the launcher intent's
 * activity, advances the paused main looper past the splash delay, and then builds whatever
 * activity the splash started. The main looper only moves when idled, so the idleFor calls are
 * what let the splash and the next screen's loads run. It then walks the visible view tree
 * printing texts and grid sizes, and draws the decor view into a bitmap that it saves.
 */
package com.example.test.slideview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import feed.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does: the launcher intent's activity, through the 4 s splash, to
 * the screen it opens; prints what that screen shows and writes a PNG of it to target/screen.png.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        FeedServer feed = FeedServer.startForApp();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = launch(launch);
        System.out.println("Launched " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // getNextStartedActivity only records the intent and Robolectric starts nothing itself, so
        // the activity is built here from that intent.
        Activity screen = launch(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root, "  ");

        // setup and the idle have laid out the decor view, so its size is the screen's; native
        // graphics mode makes draw fill real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
        feed.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; the class is loaded by name so whichever activity
        // the splash picks can be built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // A view that is hidden or lies wholly outside the window is skipped together with its
        // whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            // A grid prints its item count and how many cells are laid out, and its cells are not
            // walked.
            System.out.println(indent + "Grid of " + ((RecyclerView) view).getAdapter().getItemCount() + " items, "
                    + ((RecyclerView) view).getChildCount() + " in sight");
            return;
        }
        if (view instanceof ViewGroup) {
            // Children get the same indent, so the output is a flat list in drawing order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
