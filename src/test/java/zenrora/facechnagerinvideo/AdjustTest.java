/*
 * Robolectric tests of HomeActivity's adjustment panel. A 40 by 20 picture, dark on the left half
 * and light on the right, goes into Global.bitmap before the screen is built. Each effect's slider
 * is released at a test value and then at its neutral value. The first release must change the
 * shown picture by the effect's rule, and the second must bring back the original pixels, which
 * proves that results replace rather than stack.
 */
package zenrora.facechnagerinvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zenrora.facechnagerinvideo.activityes.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {
    private static final int DARK = Color.rgb(60, 90, 120), LIGHT = Color.rgb(180, 150, 120);
    private Bitmap picture;
    private HomeActivity home;

    @Before
    public void openEditingScreen() {
        // The adjustment runs where the release starts it, so the test sees its result at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                // Columns 0 to 19 are DARK and 20 to 39 are LIGHT, so the only edge lies between
                // columns 19 and 20.
                picture.setPixel(x, y, x < 20 ? DARK : LIGHT);
            }
        }
        Global.bitmap = picture;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.adjust).performClick();
    }

    /** Releases the adjustment slider at value, as a finger lifted there does, and returns the picture shown. */
    private Bitmap release(int value) {
        SeekBar bar = home.findViewById(R.id.bright_seek_bar);
        // Idling lets layout finish, so the bar has a width to aim at.
        shadowOf(Looper.getMainLooper()).idle();
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // The tap lands value / max of the way along the track, past the left padding.
        Touch.tap(bar, bar.getPaddingLeft() + track * value / (float) bar.getMax(), bar.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the tap set the intended value before the picture is trusted.
        assertEquals(value, bar.getProgress());
        return ((BitmapDrawable) ((ImageView) home.findViewById(R.id.glgimg)).getDrawable()).getBitmap();
    }

    /** Opens the effect, releases at value, checks, then releases at neutral: the picture is as it was. */
    private Bitmap adjust(int effect, int value, int neutral) {
        home.findViewById(effect).performClick();
        Bitmap adjusted = release(value);
        Bitmap undone = release(neutral);
        // Every third column of row 5 covers both halves, so both colours must come back.
        for (int x = 0; x < 40; x += 3) {
            assertEquals(picture.getPixel(x, 5), undone.getPixel(x, 5));
        }
        return adjusted;
    }

    @Test
    public void eachAdjustmentFollowsItsRuleAndANewValueReplacesTheLast() {
        int brighter = adjust(R.id.brightness, 80, 50).getPixel(0, 0);
        assertTrue(Color.red(brighter) > 60 && Color.green(brighter) > 90 && Color.blue(brighter) > 120);

        int flat = adjust(R.id.contrast, 0, 50).getPixel(0, 0);
        assertEquals(128, Color.red(flat), 1);
        assertEquals(128, Color.blue(flat), 1);

        // DARK's red 60 and blue 120 differ, so they meet only when the colour is taken out.
        int grey = adjust(R.id.saturation, 0, 256).getPixel(0, 0);
        assertEquals(Color.red(grey), Color.blue(grey), 1);

        Bitmap sharp = adjust(R.id.sharpen, 100, 0);
        // Pixel 19 has a LIGHT neighbour to its right, so sharpening pushes it darker than DARK,
        // and pixel 20 is pushed the other way.
        assertTrue(Color.red(sharp.getPixel(19, 5)) < 60);
        assertTrue(Color.red(sharp.getPixel(20, 5)) > 180);
        // Pixel 5's neighbours all match it, so the difference term is zero and the pixel stays
        // exactly DARK.
        assertEquals(DARK, sharp.getPixel(5, 5));
    }

    @Test
    public void closeHidesThePanel() {
        home.findViewById(R.id.brightness).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_bightness).getVisibility());
        home.findViewById(R.id.bright_close).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rl_bightness).getVisibility());
    }
}
