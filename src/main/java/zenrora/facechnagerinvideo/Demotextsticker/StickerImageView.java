/*
 * Gives DemoStickerView an ImageView as its content and fills that view with a bitmap.
 */
package zenrora.facechnagerinvideo.Demotextsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A sticker whose content is a picture.
 */
public class StickerImageView extends DemoStickerView {

    public StickerImageView(Context context, OnTouchSticker onTouchSticker) {
        super(context, onTouchSticker, new ImageView(context));
    }

    /**
     * The cast holds because the constructor always passes an ImageView as contentView.
     */
    public void setImageBitmap(Bitmap bitmap) {
        ((ImageView) contentView).setImageBitmap(bitmap);
    }
}
