/*
 * Tests the warp editor. A pick through button lllgllry2 opens EditorActivity, with the picture
 * placed in LivingActivity.editorBitmap and sized to the static frame size. The WarpView modes
 * drag, attract, restore, repel and reset are checked through its 101 by 101 mesh arrays, which
 * are read by reflection. Each mesh array interleaves x and y per point and is stored row by row.
 * The picture is fitted inside a portrait view with mask bars, and Utils.loadBitmap's subsampling
 * is checked. servePicture registers a PNG at the Uri that CropTest.pick returns, so the pick
 * decodes real bytes.
 */
package zenrora.facechnagerinvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import zenrora.facechnagerinvideo.activityes.HomeActivity;
import zenrora.facechnagerinvideo.activityes.LivingActivity;
import zenrora.facechnagerinvideo.faceedittttiing.Utils;
import zenrora.facechnagerinvideo.faceedittttiing.EditorActivity;
import zenrora.facechnagerinvideo.faceedittttiing.WarpView;

@RunWith(RobolectricTestRunner.class)
public class WarpTest {

    /** Serves a striped PNG of that size at content://pictures/1, as a gallery would. */
    static void servePicture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Vertical stripes 8 pixels wide alternate black and white (columns 0 to 7 black,
                // 8 to 15 white), so any sideways shift of content changes pixels along a row.
                picture.setPixel(x, y, x / 8 % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded colours match exactly; PNG ignores the quality argument.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // The supplier makes a new stream over the same bytes for each open, so the picture can be
        // read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://pictures/1"), () -> new ByteArrayInputStream(bytes));
    }

    @Test
    public void pickedPictureIsWarpedByADragAndHandedOn() {
        servePicture(1264, 1444);
        LivingActivity living = CropTest.pick(R.id.lllgllry2, Activity.RESULT_OK);
        Intent editor = shadowOf(living).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor bitmap is expected to match LivingActivity's static frame size, not the 1264
        // by 1444 source.
        int width = LivingActivity.staticFrameWidth;
        int height = LivingActivity.staticFrameHeight;
        assertEquals(width, LivingActivity.editorBitmap.getWidth());
        assertEquals(height, LivingActivity.editorBitmap.getHeight());

        EditorActivity warping = Robolectric.buildActivity(EditorActivity.class, editor).setup().get();
        WarpView warpView = warping.findViewById(R.id.warpView);
        warping.findViewById(R.id.btnDrag).performClick();
        drawFrame(warpView);
        // This is a 60-pixel horizontal drag through the view's centre, from 30 left of it to 30
        // right of it.
        Touch.drag(warpView, warpView.getWidth() / 2f - 30, warpView.getHeight() / 2f, warpView.getWidth() / 2f + 30, warpView.getHeight() / 2f);
        warping.findViewById(R.id.btnDone).performClick();
        Intent home = shadowOf(warping).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Bitmap warped = Global.bitmap;
        assertEquals(width, warped.getWidth());
        assertEquals(height, warped.getHeight());
        int moved = 0;
        // Counts the pixels on the middle row that differ from the unwarped bitmap. The stripes
        // make any shift show up.
        for (int x = 0; x < width; x++) {
            if (warped.getPixel(x, height / 2) != LivingActivity.editorBitmap.getPixel(x, height / 2)) moved++;
        }
        assertTrue(moved > 0);
        // A pixel near the corner is expected to stay unchanged, in line with the mesh border
        // staying fixed.
        assertEquals(LivingActivity.editorBitmap.getPixel(2, 2), warped.getPixel(2, 2));
    }

    /** Draws the view once, as the host does before any touch reaches it. */
    static void drawFrame(WarpView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static float[] mesh(WarpView view, String name) throws Exception {
        Field field = WarpView.class.getDeclaredField(name);
        field.setAccessible(true);
        // The clone keeps the snapshot from changing when the view later writes to its own array.
        return ((float[]) field.get(view)).clone();
    }

    /**
     * Checks that no border point of the 101 by 101 mesh moved from before, and returns, for each
     * interior point within reach of (x, y), its shift along the line from (x, y) to it, summed.
     */
    static float interiorShiftFrom(float[] before, float[] after, float x, float y) {
        float outward = 0;
        for (int i = 0; i < before.length; i += 2) {
            // Point k = i / 2 lies at row k / 101 and column k % 101. For example, i = 10302 gives
            // k = 5151, which is row 51, column 0.
            int row = i / 2 / 101, col = i / 2 % 101;
            float dx = before[i] - x, dy = before[i + 1] - y;
            double dist = Math.hypot(dx, dy);
            if (row == 0 || row == 100 || col == 0 || col == 100) {
                assertEquals(before[i], after[i], 0);
                assertEquals(before[i + 1], after[i + 1], 0);
            } else if (dist > 1 && dist < 45) {
                // This is the displacement's component along the direction from (x, y), positive
                // outward. For example, a point 10 to the right that moves 2 further right adds (2
                // * 10 + 0) / 10 = 2.
                outward += ((after[i] - before[i]) * dx + (after[i + 1] - before[i + 1]) * dy) / dist;
            }
        }
        return outward;
    }

    @Test
    public void modesMoveInteriorPointsNearTheTouchAsNamedAndResetRestoresAll() throws Exception {
        // The checks below measure shifts from (150, 150), this picture's centre, so they treat
        // mesh coordinates as picture pixels.
        LivingActivity.editorBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        EditorActivity warping = Robolectric.buildActivity(EditorActivity.class).setup().get();
        WarpView view = warping.findViewById(R.id.warpView);
        drawFrame(view);
        // The 300 px picture is fitted to the view and centred: its centre is the view's.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        float[] original = mesh(view, "originalMesh");

        warping.findViewById(R.id.btnAttract).performClick();
        Touch.tap(view, cx, cy);
        float[] attracted = mesh(view, "displayMesh");
        // Attract pulls nearby points inward, so the summed outward shift falls below -1.
        assertTrue(interiorShiftFrom(original, attracted, 150, 150) < -1);

        warping.findViewById(R.id.btnRestore).performClick();
        Touch.tap(view, cx, cy);
        float[] restored = mesh(view, "displayMesh");
        // Restore, tapped at the same spot, moves points back toward the original, so the sum
        // rises above the attracted one.
        assertTrue(interiorShiftFrom(original, restored, 150, 150) > interiorShiftFrom(original, attracted, 150, 150));

        warping.findViewById(R.id.btnReset).performClick();
        // Reset is expected to copy originalMesh back exactly, with zero tolerance.
        assertArrayEquals(original, mesh(view, "displayMesh"), 0);

        warping.findViewById(R.id.btnRepel).performClick();
        Touch.tap(view, cx, cy);
        // Repel pushes points outward, so the sum is above 1.
        assertTrue(interiorShiftFrom(original, mesh(view, "displayMesh"), 150, 150) > 1);

        warping.findViewById(R.id.btnReset).performClick();
        warping.findViewById(R.id.btnDrag).performClick();
        Touch.drag(view, cx - 20, cy, cx + 20, cy);
        float[] dragged = mesh(view, "displayMesh");
        // The return value is ignored; the call is made for its checks that the border did not
        // move.
        interiorShiftFrom(original, dragged, 150, 150);
        // This is the array index of the mesh centre, row 50 and column 50: (50 * 101 + 50) * 2 =
        // 10200, with x at 10200 and y at 10201.
        int centre = (50 * 101 + 50) * 2;
        assertTrue(dragged[centre] > original[centre] + 1);
        // The rightward drag moves the centre point's x only; its y stays within 0.01.
        assertEquals(original[centre + 1], dragged[centre + 1], 0.01);
    }

    @Test
    public void squarePictureIsFittedWholeInThePortraitViewBetweenMaskBars() {
        LivingActivity.editorBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        LivingActivity.editorBitmap.eraseColor(Color.RED);
        // The blue first column marks the picture's left edge.
        for (int y = 0; y < 300; y++) LivingActivity.editorBitmap.setPixel(0, y, Color.BLUE);
        EditorActivity warping = Robolectric.buildActivity(EditorActivity.class).setup().get();
        WarpView view = warping.findViewById(R.id.warpView);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The view must be clearly portrait, at least 20 pixels taller than wide.
        assertTrue(view.getHeight() > view.getWidth() + 20);
        // Blue at x = 0 means the square fills the full width, starting at the view's left edge.
        assertEquals(Color.BLUE, shown.getPixel(0, view.getHeight() / 2));
        // Black near the top is the mask bar above the fitted square.
        assertEquals(Color.BLACK, shown.getPixel(view.getWidth() / 2, 5));
        assertEquals(Color.RED, shown.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void loadBitmapSubsamplesToTheLeastPowerOfTwoAboveTheSize() throws Exception {
        servePicture(400, 300);
        // 400 by 300 asked for at 90 by 70 gives 100 by 75, a factor of 4. A factor of 8 would
        // give 50 by 37, smaller than requested.
        Bitmap loaded = Utils.loadBitmap(RuntimeEnvironment.getApplication(), Uri.parse("content://pictures/1"), 90, 70);
        assertEquals(100, loaded.getWidth());
        assertEquals(75, loaded.getHeight());
        // A requested width of 500 is wider than the source, so the picture is kept at full size.
        loaded = Utils.loadBitmap(RuntimeEnvironment.getApplication(), Uri.parse("content://pictures/1"), 500, 70);
        assertEquals(400, loaded.getWidth());
    }
}
