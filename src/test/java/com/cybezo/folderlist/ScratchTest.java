package com.cybezo.folderlist;

import com.cybezo.zsyp.R;
import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest extends FilesTestBase {
    @Test
    public void t() throws Exception {
        open("Docs");
        waitForList(home, "readme.txt");
        System.out.println("ROWS " + list().listView.getChildCount() + " " + names());
        moreMenu(main, list(), "readme.txt", R.string.delete);
        choose(main, "pop", app.getString(R.string.ok));
        waitFor(() -> serverItem(DOCS, "readme.txt") == null);
        for (int i = 0; i < 50 && names().contains("readme.txt"); i++) { System.out.println("STEP " + i + " " + android.os.SystemClock.uptimeMillis()); shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(10);}
        System.out.println("AFTER " + names() + " rows " + list().listView.getChildCount());
    }
}
