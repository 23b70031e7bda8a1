/*
 * Tests the passcode lock: setting a number or pattern code on its screens, the lock turning on
 * after the app has been away longer than the auto-lock time, and counting wrong entries. It also
 * covers signing out after five wrong entries with auto-exit on, and the settings screen asking
 * for the code before a change. Most tests set LockManager's singleton state directly, then build
 * the lock or settings activity with Robolectric. type and draw press the keypad and trace the
 * pattern grid, and assertions read the state back from LockManager.
 */
package com.cybezo.security.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.login.UserLoginActivity;
import com.cybezo.network.NetworkManager;
import com.cybezo.settings.SettingViewerActivity;
import com.cybezo.security.lock.patternlock.PatternView;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.cybezo.testing.TestCloud.find;
import static com.cybezo.testing.TestCloud.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setting a number or pattern passcode, the lock screen when the app comes back, wrong tries,
 * auto-exit, and turning the lock off.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * The array is indexed by digit, so KEYS[c - '0'] maps the character 7 to R.id.tv_7.
     */
    private static final int[] KEYS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5,
            R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    /**
     * Clicks one key per character. Only the characters 0 to 9 fall inside KEYS.
     */
    private static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray())
            activity.findViewById(KEYS[c - '0']).performClick();
    }

    /**
     * Draws the points (row * 3 + column) with one finger on the pattern grid.
     */
    private static void draw(Activity activity, int... points) {
        // Point centres come from two dimension resources: each cell is size pixels wide, and
        // neighbouring cells are step pixels apart.
        PatternView view = find(activity.getWindow().getDecorView(), PatternView.class);
        Resources r = activity.getResources();
        int size = r.getDimensionPixelOffset(R.dimen.lock_button_size);
        int step = size + 2 * r.getDimensionPixelOffset(R.dimen.lock_button_margin_spacing);
        for (int i = 0; i < points.length; i++) {
            // The first point goes down and the rest move, so all the points form one stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // For point 5 (row 1, column 2) with size 60 and margin 10, step is 80. That gives x =
            // 2 * 80 + 30 = 190 and y = 1 * 80 + 30 = 110, relative to the view's top-left corner.
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, points[i] % 3 * step + size / 2f, points[i] / 3 * step + size / 2f, 0));
        }
        // ACTION_UP ends the stroke after the last point.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void numberPasscodeIsSetFromTheLockSettings() throws Exception {
        LockSettingActivity settings = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        // The switch starts the mode chooser for a result. Item 0 of its list leads to the
        // number-code screen.
        settings.findViewById(R.id.tv_switch_lock).performClick();
        Intent choose = shadowOf(settings).getNextStartedActivityForResult().intent;
        LockModeChooseActivity mode = Robolectric.buildActivity(LockModeChooseActivity.class, choose).setup().get();
        find(mode.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        Intent set = shadowOf(mode).getNextStartedActivityForResult().intent;
        LockSetNumberPwdActivity number = Robolectric.buildActivity(LockSetNumberPwdActivity.class, set).setup().get();

        // Two different entries leave the lock off and show the mismatch notice. Two matching
        // entries finish the screen with RESULT_OK and turn on the number lock.
        type(number, "1234");
        type(number, "5678");
        assertFalse(LockManager.getInstance().isLockEnabled());
        assertEquals(app.getString(R.string.lock_password_not_match), ((TextView) number.findViewById(R.id.lock_notification)).getText().toString());
        type(number, "1234");
        type(number, "1234");
        assertTrue(number.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(number).getResultCode());
        assertTrue(LockManager.getInstance().isNumberLockEnabled());
    }

    @Test
    public void theLockShowsAfterTheChosenTimeAwayAndOpensOnlyToThePasscode() throws Exception {
        LockManager.getInstance().setPassword(app, LockManager.TYPE_NUMBER, "1234");
        LockManager.getInstance().setAutoLockMode(app, 1);
        ActivityController<SettingViewerActivity> screen = Robolectric.buildActivity(SettingViewerActivity.class).setup();
        // Half a minute away does not lock with "1 minute"; more than a minute does.
        screen.pause().stop();
        // While the screen is stopped, idleFor advances the looper clock. Thirty seconds away
        // leaves the lock inactive on resume, and 61 seconds crosses the one-minute limit, so
        // resume makes the lock active.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(30));
        screen.restart().resume();
        assertFalse(LockManager.getInstance().isLockActive());
        screen.pause().stop();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(61));
        screen.restart().resume();
        assertTrue(LockManager.getInstance().isLockActive());

        // started returns the intent with which the resume opened the lock screen.
        LockViewActivity lock = Robolectric.buildActivity(LockViewActivity.class, started(app, LockViewActivity.class)).setup().get();
        // A wrong code keeps the screen open and raises the error count to 1. The right code
        // finishes the screen, clears the active flag and resets the count to 0.
        type(lock, "0000");
        assertFalse(lock.isFinishing());
        assertEquals(1, LockManager.getInstance().getPasswordErrorCount());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertFalse(LockManager.getInstance().isLockActive());
        assertEquals(0, LockManager.getInstance().getPasswordErrorCount());
    }

    @Test
    public void theLockScreenLetsTheUserThroughWhenNoPasscodeIsSet() {
        assertFalse(LockManager.getInstance().isLockEnabled());
        // With no code set, the lock screen finishes itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(LockViewActivity.class).setup().get().isFinishing());
    }

    @Test
    public void withAutoExitTheFifthWrongTrySignsOut() throws Exception {
        LockManager.getInstance().setPassword(app, LockManager.TYPE_NUMBER, "1234");
        LockManager.getInstance().setAutoExitEnabled(app, true);
        LockViewActivity lock = Robolectric.buildActivity(LockViewActivity.class).setup().get();
        // Four wrong entries (i from 1 to 4) bring the notice to the four-errors text. The fifth
        // entry triggers auto-exit.
        for (int i = 1; i < 5; i++)
            type(lock, "9999");
        assertEquals(app.getString(R.string.tips_lock_password_error_num, 4), ((TextView) lock.findViewById(R.id.lock_notification)).getText().toString());
        type(lock, "9999");

        // Auto-exit starts the login screen, clears the network token and turns the lock off.
        started(app, UserLoginActivity.class);
        assertNull(NetworkManager.getToken());
        assertFalse(LockManager.getInstance().isLockEnabled());
    }

    @Test
    public void patternPasscodeIsSetAndChecked() throws Exception {
        LockSetPatternPwdActivity set = Robolectric.buildActivity(LockSetPatternPwdActivity.class).setup().get();
        // The pattern 0, 1, 2, 5 runs along the top row and then to the right-middle point.
        // Drawing it twice confirms it and finishes the screen.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        assertTrue(LockManager.getInstance().isPatternLockEnabled());

        LockViewActivity lock = Robolectric.buildActivity(LockViewActivity.class).setup().get();
        // The pattern 0, 3, 6, 7 runs down the left column and then to the bottom middle. It is
        // wrong and is counted once.
        draw(lock, 0, 3, 6, 7);
        assertEquals(1, LockManager.getInstance().getPasswordErrorCount());
        draw(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theLockSettingsAskForThePasscodeBeforeChangingOrTurningItOff() throws Exception {
        LockManager.getInstance().setPassword(app, LockManager.TYPE_NUMBER, "1234");
        ActivityController<LockSettingActivity> controller = Robolectric.buildActivity(LockSettingActivity.class).setup();
        LockSettingActivity settings = controller.get();
        // With a code set, the settings are held back until the code is typed, so the switch view
        // is not yet present.
        assertNull(settings.findViewById(R.id.tv_switch_lock));
        type(settings, "1234");
        shadowOf(settings.getMainLooper()).idle();

        // Changing the lock asks for the code again before the mode chooser starts for a result.
        settings.findViewById(R.id.tv_change_lock).performClick();
        shadowOf(settings.getMainLooper()).idle();
        type(settings, "1234");
        assertEquals(LockModeChooseActivity.class.getName(), shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(settings.getMainLooper()).idle();

        // Turning the lock off also asks for the code, and the lock is disabled at once.
        settings.findViewById(R.id.tv_switch_lock).performClick();
        shadowOf(settings.getMainLooper()).idle();
        type(settings, "1234");
        assertFalse(LockManager.getInstance().isLockEnabled());
        // Back while "Passcode lock turned off" still shows leaves the screen without a crash.
        shadowOf(settings.getMainLooper()).idle();
        settings.onBackPressed();
        controller.pause().stop();
        // Two seconds of looper time run any work posted with a delay after the screen stopped.
        // The test passes only if that work does not throw.
        shadowOf(settings.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(settings.isFinishing());
    }
}
