/*
 * Lists sticker pictures as the children of one view group. A tap on any of them stores that
 * child's bitmap in the static stickerbitmap, reports RESULT_OK and closes, so the caller should
 * read the field only after an OK result.
 */
package zenrora.facechnagerinvideo.TextSticker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zenrora.facechnagerinvideo.R;

/**
 * The sticker pictures to choose from; the one tapped is handed back in stickerbitmap.
 */
public class Stickermain_activity extends AppCompatActivity {
    /**
     * Leaving by back sets no result and leaves the previous bitmap here.
     */
    public static Bitmap stickerbitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickermain);
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every child must be an ImageView showing a BitmapDrawable, or these casts throw.
                stickerbitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                setResult(RESULT_OK);
                finish();
            }
        };
        ViewGroup stickers = findViewById(R.id.stickers);
        // All children share the one listener, which tells them apart by the view it is handed.
        for (int i = 0; i < stickers.getChildCount(); i++) {
            stickers.getChildAt(i).setOnClickListener(pick);
        }
    }
}
