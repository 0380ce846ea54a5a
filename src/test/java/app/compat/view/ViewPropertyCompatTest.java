/*
 * Under Robolectric, sets alpha, rotation and both translations on a fresh View through
 * ViewPropertyCompat, then reads each value back from the View's own getters.
 */
package app.compat.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPropertyCompatTest {

    @Test
    public void settersReachTheView() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewPropertyCompat.setAlpha(view, 0.5f);
        ViewPropertyCompat.setRotation(view, 90f);
        ViewPropertyCompat.setTranslationX(view, 12f);
        ViewPropertyCompat.setTranslationY(view, -7f);
        // A delta of 0 asks for exact equality, which works because every value used is exactly
        // representable as a float.
        assertEquals(0.5f, view.getAlpha(), 0f);
        assertEquals(90f, view.getRotation(), 0f);
        assertEquals(12f, view.getTranslationX(), 0f);
        assertEquals(-7f, view.getTranslationY(), 0f);
    }
}
