/*
 * Runs the example host under Robolectric. open builds the host and replays the intent it started
 * for result into a new CitrusUIActivity controller. settle drains the main looper, and
 * collectTexts walks the visible view tree. The start test wraps these in a running TokenServer,
 * prints the action bar title and the screen texts, then draws the decor view into a PNG file. The
 * other tests reuse open, settle and collectTexts as their way to drive and read the UI.
 */
package com.fenrorio.sdkui.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.citrus.sdk.TokenServer;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the example host under Robolectric, opens the CitrusUIActivity it started,
 * prints the title and the texts on screen and writes a screenshot.
 * mvn -B test -Dtest=ExampleStart -Dflow=shopping|wallet -Damount=500 -Dscreenshot=target/start.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleStart {

    /** Starts the example host with the given flow and opens the activity it started, settled; null when nothing started. */
    public static ActivityController<CitrusUIActivity> open(String flow, String email, String mobile, String amount) {
        // Extras with null values are still put, so the host reads null for any argument left out.
        Intent hostIntent = new Intent().putExtra("flow", flow).putExtra("email", email)
                .putExtra("mobile", mobile).putExtra("amount", amount);
        // setup() runs create, start and resume, so the host has already asked to start the flow
        // by the time it returns.
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, hostIntent).setup().get();
        // Only activities started for result are recorded here. If the host started none, this is
        // null and the caller can look at the latest toast instead.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        // Robolectric does not launch the started intent by itself, so a new controller is built
        // from it and taken through setup.
        ActivityController<CitrusUIActivity> controller = Robolectric.buildActivity(CitrusUIActivity.class, started.intent).setup();
        // Settling after setup lets the activity's first screen and any answers it asked for
        // arrive before the caller inspects it.
        settle();
        return controller;
    }

    /** Runs the posted and delayed work on the main looper, answers of the stand-ins included. */
    public static void settle() {
        // Five passes of 500 ms move the looper clock on by 2.5 s in total. Work posted or delayed
        // up to then runs, and anything due later stays queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    public static void collectTexts(View view, StringBuilder out) {
        // An invisible or gone view is skipped along with its whole subtree, so hidden texts never
        // show up. The walk is depth-first, with a parent before its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty text is followed by a newline. Tests rely on that to match a whole text,
        // as with "Rs. 3\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        // The token server starts before the flow opens and is stopped in finally, even when
        // nothing opened or writing the screenshot fails.
        TokenServer tokenServer = new TokenServer();
        tokenServer.start();
        try {
            // System properties override each argument. Without them the shopping flow opens for
            // amount 500.
            ActivityController<CitrusUIActivity> controller = open(System.getProperty("flow", "shopping"),
                    System.getProperty("email", "asha@example.com"), System.getProperty("mobile", "9876543210"),
                    System.getProperty("amount", "500"));
            if (controller == null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast() + "\nnothing opened");
                return;
            }
            CitrusUIActivity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Title: " + activity.getSupportActionBar().getTitle() + "\n" + texts);
            // The bitmap takes the decor view's size after layout, and root.draw paints the whole
            // window into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path resolves against the working directory, and its parent folder has to
            // exist already.
            File file = new File(System.getProperty("screenshot", "target/start.png"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            tokenServer.stop();
        }
    }
}
