package com.cybezo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.testing.TestCloud;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the stub server on 127.0.0.1, then the app under Robolectric as Android starts
 * it (the Application, then the launcher activity the manifest names), following every screen the
 * app opens. Prints the texts of the screen it ends on and saves a PNG of it.
 * Arguments: [png path] [account password] — with an account, it is signed in before the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    public static void main(String[] args) throws Exception {
        // stub.port fixes the port; the default 0 lets the system pick any free port.
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 0));
        System.out.println("stub server on " + server.getBaseUrl());
        // The run below happens in Robolectric's own class loader, so it is told by properties.
        System.setProperty("startapp.server", server.getBaseUrl());
        // Optional argument; when it is absent the PNG goes to target/start-screen.png.
        System.setProperty("startapp.png", args.length > 0 ? args[0] : "target/start-screen.png");
        // Signs in only when both the account and the password are given; a single extra argument
        // is ignored.
        if (args.length > 2) {
            System.setProperty("startapp.login", args[1]);
            System.setProperty("startapp.password", args[2]);
        }
        // Runs start() through JUnit so that Robolectric's runner builds the Android environment
        // and the class loader it runs in.
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        server.stop();
        // The exit status is 0 only when the run passed. The exit also ends any threads the server
        // left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestCloud.useServer(app, System.getProperty("startapp.server"));
        if (System.getProperty("startapp.login") != null)
            TestCloud.signIn(app, System.getProperty("startapp.login"), System.getProperty("startapp.password"));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Each screen the app starts is opened in turn, until one starts no other of the app's.
        for (int i = 0; intent != null && intent.getComponent() != null && i < 10; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("opened " + type.getSimpleName());
            intent = null;
            // Waits up to 100 × 20 ms = 2 s for each screen to start the next one. Idling the main
            // looper lets the screen's posted work run first.
            for (int wait = 0; wait < 100 && intent == null; wait++) {
                shadowOf(app.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null)
                    Thread.sleep(20);
            }
        }

        // Non-null here only when the last screen started something the loop did not open: an
        // intent with no component, or the successor of the tenth screen.
        if (intent != null)
            System.out.println("left the app for: " + intent);
        View decor = screen.getWindow().getDecorView();
        // A decor that was never laid out gets the full display size. Without this, creating the
        // bitmap with a zero width would throw.
        if (decor.getWidth() == 0) {
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        System.out.println("screen " + screen.getClass().getName() + ":");
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("startapp.png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + System.getProperty("startapp.png"));
    }

    /**
     * Hidden views and everything under them are skipped; empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
