/*
 * Tests saving from HomeActivity's button1. The picture and its stickers are written as a JPEG
 * under the external storage folder named Global.app_name. ShareActivity is then opened, and its
 * share button sends that file through a chooser. A fully transparent picture is expected to fail
 * the save with a toast. CropBitmapTransparency is tested directly: it trims a bitmap to the
 * smallest rectangle that holds every pixel with nonzero alpha.
 */
package zenrora.facechnagerinvideo.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import zenrora.facechnagerinvideo.Global;
import zenrora.facechnagerinvideo.R;
import zenrora.facechnagerinvideo.StickerTest;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    @Test
    public void savedPictureWithItsStickerIsShownAndShared() throws Exception {
        Global.bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // The picture is opaque blue, so trimming transparent edges keeps all 200 by 150 pixels.
        Global.bitmap.eraseColor(Color.BLUE);
        // Left by an earlier save; this save's share must not send it.
        Global.savedUri = Uri.parse("content://media/external/images/media/1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The sticker is the chooser's first one, the red picture checked in StickerTest.
        StickerTest.addSticker(home);
        home.findViewById(R.id.button1).performClick();

        File[] saved = new File(Environment.getExternalStorageDirectory(), Global.app_name).listFiles();
        // Exactly one file is expected in the folder, so files left over from an earlier run would
        // fail this check.
        assertEquals(1, saved.length);
        // The name is eight digits, an underscore, six digits and the extension .jpeg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(200, jpeg.getWidth());
        assertEquals(150, jpeg.getHeight());
        // The sticker's red circle stands in the middle of the blue picture.
        assertTrue(Color.red(jpeg.getPixel(100, 75)) > 200 && Color.blue(jpeg.getPixel(100, 75)) < 100);

        Intent shareScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareScreen.getComponent().getClassName());
        assertTrue(home.isFinishing());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareScreen).setup().get();
        // ShareActivity is expected to show the very bitmap that was stored in
        // Global.finalEditedBitmap.
        assertSame(Global.finalEditedBitmap, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivSaved)).getDrawable()).getBitmap());
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is expected to be the file Uri of the new JPEG.
        assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedSaveSaysSoAndStaysOnTheEditingScreen() {
        // A fully transparent picture leaves nothing to crop, so there is no bitmap to write.
        Global.bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button1).performClick();
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
        // No activity is expected to start, so getNextStartedActivity returns null.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void cropKeepsTheSmallestRectangleOfVisiblePixels() {
        // get() without setup() means onCreate has not run; only the crop method is called.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        Bitmap frame = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // A bitmap with no visible pixels crops to null.
        assertNull(home.CropBitmapTransparency(frame));
        frame.setPixel(10, 5, Color.RED);
        // Alpha 1 out of 255 still counts as visible. The kept area spans x 10 to 19 (10 wide) and
        // y 5 to 7 (3 high), so red (10, 5) becomes (0, 0).
        frame.setPixel(19, 7, 0x01000000);
        Bitmap cropped = home.CropBitmapTransparency(frame);
        assertEquals(10, cropped.getWidth());
        assertEquals(3, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
    }
}
