/*
 * Checks the launch path: Start on Splash2Activity opens LivingActivity and finishes the splash,
 * and pressing back on LivingActivity reopens Splash2Activity and finishes LivingActivity.
 */
package zenrora.facechnagerinvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenrora.facechnagerinvideo.Splashexit10.Activity.Splash2Activity;
import zenrora.facechnagerinvideo.activityes.LivingActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensLivingWhoseBackOpensTheLauncherAgain() {
        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        splash.findViewById(R.id.btnStart).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(LivingActivity.class.getName(), started.getComponent().getClassName());
        // isFinishing becomes true once finish() has been called on the activity.
        assertTrue(splash.isFinishing());

        // Building LivingActivity with the intent the splash started passes along any extras it
        // carries.
        LivingActivity living = Robolectric.buildActivity(LivingActivity.class, started).setup().get();
        // Back is triggered by calling onBackPressed directly rather than by sending a key event.
        living.onBackPressed();
        assertEquals(Splash2Activity.class.getName(), shadowOf(living).getNextStartedActivity().getComponent().getClassName());
        assertTrue(living.isFinishing());
    }
}
