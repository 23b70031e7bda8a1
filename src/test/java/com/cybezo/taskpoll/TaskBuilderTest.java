/*
 * Checks that TaskBuilder runs a BaseProcessable's process on a thread other than the main
 * looper's, then hands its return value to deliverResult on the main looper's thread, with the
 * Bundle passed to startTask reaching process.
 */
package com.cybezo.taskpoll;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskBuilderTest {
    /**
     * Written on the worker thread and read by the test thread, so volatile makes the write
     * visible; the other two fields are set on the main looper's thread, which is the test thread
     * here.
     */
    private volatile Thread processThread;
    private Thread resultThread;
    private Object result;

    @Test
    public void runsProcessOffTheMainThreadAndDeliversTheResultOnIt() throws Exception {
        Bundle arguments = new Bundle();
        arguments.putString("name", "report");
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle bundle) {
                processThread = Thread.currentThread();
                return bundle.getString("name") + ".pdf";
            }

            @Override
            protected void deliverResult(Object value) {
                resultThread = Thread.currentThread();
                result = value;
            }
        }, arguments);
        // Polls for at most 200 rounds of 10 ms, about two seconds; each round idles the main
        // looper so a posted deliverResult can run, since it runs only when the test lets the
        // looper work.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("report.pdf", result);
        assertSame(Looper.getMainLooper().getThread(), resultThread);
        assertNotSame(Looper.getMainLooper().getThread(), processThread);
    }
}
