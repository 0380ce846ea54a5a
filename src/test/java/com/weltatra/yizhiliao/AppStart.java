/*
 * Finds the app's launcher activity through the package manager and builds it under Robolectric,
 * with native graphics on a 360x640 dp xhdpi screen. It then walks the window's view tree,
 * printing every visible text, and draws the whole window into a PNG. The server and the
 * api.origin property come from ServerTest's @BeforeClass, so the activity's requests during setup
 * already reach the server.
 */
package com.weltatra.yizhiliao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server, launches the app's launcher
 * Activity from its manifest, prints the texts on the screen and saves a picture of it to
 * target/start.png. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ServerTest {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent is null when the manifest declares no MAIN/LAUNCHER activity, so this
        // fails clearly before getComponent would throw.
        assertNotNull(launcher);
        // asSubclass throws ClassCastException if the manifest's class is not an Activity; setup
        // runs create, start, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Runs what the activity posted during setup, such as request answers handed back to the
        // main looper, so the screen shows their results.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Stand-in server at " + server.origin() + "; screen " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);
        save(screen, new File("target/start.png"));
        System.out.println("Picture of the screen: target/start.png");
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so the recursion stops here and none
        // of its children print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text print nothing, but their children are still visited, since some
        // TextView subclasses are also ViewGroups.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws IOException {
        // Uses the size given at layout; createBitmap throws for a zero width or height, so the
        // view must already be laid out, as setup's visible step does.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
