/*
 * Drives the crash handler twice with the same exception. The first time the debuggable flag is
 * set, and the test checks that one crash- file under the log directory holds the message and that
 * the throwable reaches the handler that was the default before init. The second time the flag is
 * cleared, and the process exit is turned into a SecurityException so the test can check the exit
 * status and the relaunch intent. The default handler and the security manager are shared
 * process-wide, so tearDown resets both.
 */
package com.cybezo.framework;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.cybezo.CybezoApplication;
import com.cybezo.SplashPageActivity;
import com.cybezo.filecache.CybezoFileCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A crash in a debuggable build is written to the day's log file and passed on; in a release
 * build the app is started again from the launcher and the process ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Both are process-wide statics, so clearing them keeps the exit-blocking manager and the
        // crash handler out of later tests.
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void logsInADebugBuildAndRestartsInARelease() throws Exception {
        // A one-element array lets the lambda record the throwable it receives.
        final Throwable[] passedOn = new Throwable[1];
        // This is installed before init, so the crash handler finds this recorder as the handler
        // it passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        CrashHandler.getInstance().init((CybezoApplication) app);
        RuntimeException crash = new RuntimeException("disk on fire");

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn[0]);
        // Exactly one crash- file is expected after the single debuggable crash, and it must
        // contain the exception's message.
        File[] logs = new File(CybezoFileCache.getLogDir()).listFiles((dir, name) -> name.startsWith("crash-"));
        assertNotNull(logs);
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("disk on fire"));

        // The process exit is turned into an exception so the test can go on.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so only checkExit throws. Without these
            // overrides, the default checks could refuse unrelated operations while this manager
            // is installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            fail("the process should end");
        } catch (SecurityException expected) {
            // The handler ends the process with status 0.
            assertEquals("exit 0", expected.getMessage());
        }
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashPageActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be among the flags, so the splash screen starts in a fresh
        // task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
