package com.cytario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cytario.tellus.activities.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program (README): the stand-in server, then the launcher activity, following each screen it
 * starts and printing the activity and its visible texts. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends JobTest {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        for (int shown = 0; screen != null && shown < 10; shown++) {
            System.out.println("== " + screen.getClass().getName() + " " + texts(screen));
            final Activity current = screen;
            Intent[] next = new Intent[1];
            try {
                waitFor("the next screen", () -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
            } catch (AssertionError stays) {
                System.out.println("== stays on " + current.getClass().getSimpleName() + " " + texts(current));
                return;
            }
            screen = open(next[0]);
        }
    }
}
