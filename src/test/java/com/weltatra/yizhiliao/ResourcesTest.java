/*
 * Checks the app's resources under Robolectric. Every XML in src/main/res/layout is inflated with
 * a plain AppCompatActivity's inflater and then measured, and failures are collected so that one
 * run reports all of them. A second test builds LoginActivity and checks that the sign-in view is
 * shown and no other activity is started.
 */
package com.weltatra.yizhiliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.LoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutOfTheAppInflatesInItsTheme() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory, the module root under Maven; listFiles
        // returns null if it is missing, and the loop then throws.
        File[] files = new File("src/main/res/layout").listFiles();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            // For example, "item.xml" is looked up as R.layout.item; a layout with no such field
            // throws NoSuchFieldException outside the try, failing the test at once.
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // A layout whose root is a merge tag can only inflate into a root with
                // attachToRoot true, so it gets a fresh FrameLayout each time; other layouts only
                // borrow parent's layout params and leave it empty.
                boolean merge = new String(Files.readAllBytes(file.toPath())).contains("<merge");
                View view = inflater.inflate(id, merge ? new FrameLayout(activity) : parent, merge);
                // Measuring runs each view's onMeasure, which can throw for attributes that
                // inflation alone never touches.
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            } catch (RuntimeException e) {
                // Only RuntimeExceptions, InflateException among them, are collected; Errors still
                // end the test.
                failed.add(name + ": " + e);
            }
        }
        // Stops the test from passing with nothing checked when the directory is wrong or nearly
        // empty.
        assertTrue(files.length > 40);
        // Comparing against an empty list puts every collected failure into the assertion message.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void theLauncherOpensTheSignInScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.googleLoginLayout));
        assertTrue(activity.findViewById(R.id.realLayout).isShown());
        // Null means setup started no other activity, so the sign-in screen stays in front.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
