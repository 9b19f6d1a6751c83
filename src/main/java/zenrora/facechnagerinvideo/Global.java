package zenrora.facechnagerinvideo;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Static fields that hand pictures and the last save between the screens.
 */
public class Global {
    /** The picture being edited: set by the pickers, the crop and the warp, shown by HomeActivity. */
    public static Bitmap bitmap;
    /** The flattened picture that HomeActivity saved and ShareActivity shows. */
    public static Bitmap finalEditedBitmap;
    /** The id of the picture sticker that the opacity slider changes. */
    public static int opacityStickerId;
    /** How many picture stickers have been added. */
    public static int pictureStickerCount;
    /** The folder under external storage that saved pictures go to. */
    public static String app_name = "FaceChanger";
    /** The path of the last saved picture. */
    public static String savedPath;
    /** The media store uri of the last saved picture, once the scan has answered. */
    public static Uri savedUri;
}
