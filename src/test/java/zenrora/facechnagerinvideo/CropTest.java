/*
 * Exercises the path from picking a picture to cropping it, using Robolectric to drive real
 * activities. LivingActivity receives a gallery result and starts CropActivity. A drag over
 * CropActivity's image followed by Done starts HomeActivity, and the cropped picture ends up in
 * the static Global.bitmap. The third test writes Global.bitmap directly before building
 * CropActivity and reads the crop back from the same field. Both helpers are static so other tests
 * can use them: WarpTest calls pick.
 */
package zenrora.facechnagerinvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zenrora.facechnagerinvideo.activityes.CropActivity;
import zenrora.facechnagerinvideo.activityes.HomeActivity;
import zenrora.facechnagerinvideo.activityes.LivingActivity;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** Picks a picture on LivingActivity, answering the picker with resultCode, and returns the screen. */
    static LivingActivity pick(int button, int resultCode) {
        // setup() runs create, start and resume, so the views exist before the button is clicked.
        LivingActivity living = Robolectric.buildActivity(LivingActivity.class).setup().get();
        living.findViewById(button).performClick();
        // The captured picker intent is handed back to receiveResult, so LivingActivity sees its
        // own request code along with resultCode.
        Intent picker = shadowOf(living).getNextStartedActivityForResult().intent;
        // WarpTest.servePicture registers a stream for this same Uri, so when WarpTest reuses this
        // helper the picker result leads to real image bytes.
        shadowOf(living).receiveResult(picker, resultCode, new Intent().setData(Uri.parse("content://pictures/1")));
        return living;
    }

    /** Drags over the picture from bitmap pixel (left, top) to (right, bottom), then taps Done. */
    static Intent cropTo(Intent start, float left, float top, float right, float bottom) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, start).setup().get();
        ImageView image = crop.findViewById(R.id.cropImage);
        float[] corners = {left, top, right, bottom};
        // mapPoints rewrites the array in place from bitmap pixels to view coordinates. For
        // example, a matrix that scales by 2 and shifts by 10 turns (20, 30) into (50, 70).
        image.getImageMatrix().mapPoints(corners);
        Touch.drag(image, corners[0], corners[1], corners[2], corners[3]);
        crop.findViewById(R.id.btnDone).performClick();
        // This is null if Done started nothing, and callers would then fail on getComponent.
        return shadowOf(crop).getNextStartedActivity();
    }

    @Test
    public void pickedPictureIsCroppedAndShownOnTheEditingScreen() {
        Intent crop = shadowOf(pick(R.id.lllgllry, Activity.RESULT_OK)).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The selection from (20, 30) to (60, 90) in picture pixels is 60 - 20 = 40 wide and 90 -
        // 30 = 60 high, which is what the editing screen is expected to show.
        Intent home = cropTo(crop, 20, 30, 60, 90);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // Building HomeActivity with the intent that Done produced starts it as it would be
        // started after cropping.
        HomeActivity editing = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editing.findViewById(R.id.glgimg)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());
    }

    @Test
    public void cancelledPickShowsCanceled() {
        pick(R.id.lllgllry, Activity.RESULT_CANCELED);
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionKeepsThosePixelsAndNoSelectionKeepsThePicture() {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Each pixel encodes its own position, with x in the green byte and y in the blue
                // byte, so a kept pixel shows where it came from. For example, (50, 10) becomes
                // 0xFF00320A.
                picture.setPixel(x, y, 0xFF000000 | x << 8 | y);
            }
        }
        Global.bitmap = picture;
        // An empty Intent is enough here because the picture comes from Global.bitmap. The crop
        // should be 150 - 50 = 100 wide and 40 - 10 = 30 high.
        cropTo(new Intent(), 50, 10, 150, 40);
        assertEquals(100, Global.bitmap.getWidth());
        assertEquals(30, Global.bitmap.getHeight());
        assertEquals(picture.getPixel(50, 10), Global.bitmap.getPixel(0, 0));
        // The last kept pixel is (149, 39), not (150, 40), so the right and bottom edges of the
        // selection are exclusive.
        assertEquals(picture.getPixel(149, 39), Global.bitmap.getPixel(99, 29));

        // The picture is restored because the crop above replaced Global.bitmap.
        Global.bitmap = picture;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        crop.findViewById(R.id.btnDone).performClick();
        // assertSame requires the very same Bitmap object, not just an equal size, when Done is
        // pressed without any drag.
        assertSame(picture, Global.bitmap);
    }
}
