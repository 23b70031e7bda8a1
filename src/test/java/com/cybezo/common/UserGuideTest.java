/*
 * Builds MainActivity and advances the main looper until a ShowTipsView is attached to the decor
 * view, then taps through every step. It checks that all three guide flags are stored, and that a
 * second MainActivity then shows no tips.
 */
package com.cybezo.common;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.cybezo.MainActivity;
import com.cybezo.testing.TestCloud;
import com.cybezo.userguide.ShowTipsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's first-run tips come up once the first folder page has loaded, step by
 * step, and stay away once seen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    private static ShowTipsView tips(MainActivity activity) {
        // The tips view is added straight to the decor view, so only its direct children are
        // searched.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof ShowTipsView)
                return (ShowTipsView) decor.getChildAt(i);
        return null;
    }

    private static void runFor(int millis) {
        // Runs every main-looper task due within that much simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void folderListTipsShowOnceAndAreRemembered() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestCloud.waitFor(() -> {
            // Each poll moves the clock on by 100 ms, until the first folder page has loaded and
            // the tips appear.
            runFor(100);
            return tips(main) != null;
        });
        ShowTipsView tips = tips(main);
        // Each tap moves on to the next step; the last one closes the tips.
        for (int i = 0; i < 10 && tips.getParent() != null; i++)
            tips.performClick();
        // At most ten taps are made, so a tips view that never closes cannot loop forever. A
        // closed view has no parent and is no longer found.
        assertNull(tips(main));
        assertTrue(UserGuide.isFolderGuideShown(main));
        assertTrue(UserGuide.isMessageTabGuideShown(main));
        assertTrue(UserGuide.isContactTabGuideShown(main));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three simulated seconds, with short real sleeps for background work, give the tips time
        // to appear if they were going to.
        for (int i = 0; i < 30; i++) {
            runFor(100);
            Thread.sleep(10);
        }
        assertNull(tips(again));
    }
}
