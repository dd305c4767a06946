/*
 * Checks the splash screen against Robolectric's paused main looper. Right after create, it shows
 * the version and has started nothing. Only after four seconds on the fake clock does it start
 * TopActivity and finish.
 */
package com.example.test.slideview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.technopi.facebookstickers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Test
    public void splashShowsVersionThenOpensTopActivityAfterFourSeconds() {
        LogoActivity splash = Robolectric.buildActivity(LogoActivity.class).create().get();
        assertEquals("V 1.0.0.4", ((TextView) splash.findViewById(R.id.txtversion)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // idleFor moves the fake clock forward and runs everything posted up to that time; a delay
        // longer than four seconds would leave next null, and the following line would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
