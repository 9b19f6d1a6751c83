/*
 * Robolectric tests of the album, which open it the way a user does, from LivingActivity's album
 * button, and then check its grid. One test writes two blank JPEGs with set modification times
 * into the app folder. It expects the newer one first and both thumbnails decoded down to 100 px
 * wide. The other test, with no folder, expects no items and the empty text shown.
 */
package zenrora.facechnagerinvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import zenrora.facechnagerinvideo.activityes.LivingActivity;
import zenrora.facechnagerinvideo.activityes.MyCreationActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private static GridView openAlbum() {
        LivingActivity living = Robolectric.buildActivity(LivingActivity.class).setup().get();
        living.findViewById(R.id.lllalbum).performClick();
        // The launch is only recorded, so the album is then built from that intent to check what
        // it shows.
        Intent album = shadowOf(living).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), album.getComponent().getClassName());
        return Robolectric.buildActivity(MyCreationActivity.class, album).setup().get().findViewById(R.id.gridCreations);
    }

    private static File save(File folder, String name, int size, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is enough, since only the picture's size and the file's time matter
            // here.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is set after the write, because writing the file changes it.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void savedPicturesShowNewestFirstAsSubsampledThumbnails() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), Global.app_name);
        folder.mkdirs();
        File older = save(folder, "20260101_100000.jpeg", 400, 1_000_000_000_000L);
        File newer = save(folder, "20260102_100000.jpeg", 800, 2_000_000_000_000L);

        GridView grid = openAlbum();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
        assertEquals(older, grid.getAdapter().getItem(1));
        // With items present, the empty view is hidden.
        assertEquals(View.GONE, grid.getEmptyView().getVisibility());
        // 100dp thumbnails: the 800 px picture is decoded at an eighth, the 400 px one at a quarter.
        assertEquals(100, ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        // For the 400 px picture, 400 / 4 = 100 still reaches the target while 400 / 8 = 50 falls
        // short, so decoding stops at a quarter.
        assertEquals(100, ((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void missingFolderShowsAnEmptyGridAndItsText() {
        GridView grid = openAlbum();
        // With no folder, listFiles gives null and the album lists nothing.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getEmptyView().getVisibility());
    }
}
