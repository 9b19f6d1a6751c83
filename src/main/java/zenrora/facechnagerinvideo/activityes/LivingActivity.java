/*
 * Acts as the start screen with three routes. One gallery button loads the chosen image at full
 * size and opens CropActivity. The other loads it scaled to the editing frame and opens
 * EditorActivity. The album button opens MyCreationActivity. onCreate measures the frame once from
 * the display and keeps it in both instance and static fields.
 */
package zenrora.facechnagerinvideo.activityes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

import zenrora.facechnagerinvideo.Global;
import zenrora.facechnagerinvideo.R;
import zenrora.facechnagerinvideo.Splashexit10.Activity.Splash2Activity;
import zenrora.facechnagerinvideo.faceedittttiing.Utils;
import zenrora.facechnagerinvideo.faceedittttiing.EditorActivity;

/**
 * Two pickers: SELECT_IMAGE passes the full bitmap through Global.bitmap to CropActivity, and 9072
 * passes a frame-sized bitmap through editorBitmap to EditorActivity.
 */
public class LivingActivity extends AppCompatActivity {
    private ImageView galleryButton, warpGalleryButton;
    private static final int SELECT_IMAGE = 5;
    private ImageView albumButton;
    static final Integer WRITE_EXST = 0x3;
    static final Integer READ_EXST = 0x4;
    /**
     * Set from the 9072 result just before EditorActivity starts; it is static, so each pick
     * replaces the value for every instance.
     */
    public static Bitmap editorBitmap = null;
    /** WarpView builds its mesh with warpSize / 6 columns and rows. */
    public static int warpSize = 600;
    /**
     * Static copies of the frame size, set on each onCreate and 0 before the first one.
     */
    public static int staticFrameWidth = 0;
    public static int staticFrameHeight = 0;
    float frameWidth, frameHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The frame is the screen less 4dp across and 109dp down, as pixels from Utils.dpToPx.
        frameWidth = displayMetrics.widthPixels - Utils.dpToPx(this, 4);
        frameHeight = displayMetrics.heightPixels - Utils.dpToPx(this, 109);
        // Example: on a 1080x1920 display where dpToPx gives 12 for 4dp and 327 for 109dp, both
        // pairs become 1068 and 1593.
        staticFrameWidth = displayMetrics.widthPixels - Utils.dpToPx(this, 4);
        staticFrameHeight = displayMetrics.heightPixels - Utils.dpToPx(this, 109);
        galleryButton = findViewById(R.id.lllgllry);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        warpGalleryButton = findViewById(R.id.lllgllry2);
        warpGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker as openGallery but without a chooser, under request code 9072.
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(i, 9072);
            }
        });
        albumButton = findViewById(R.id.lllalbum);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LivingActivity.this, MyCreationActivity.class));
            }
        });

    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // createChooser lets the user pick which app supplies the image.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Let's read picked image data - its URI
                if (data != null) {
                    try {
                        // Loads the image at full resolution; this route does no scaling to the
                        // frame.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                        Global.bitmap = bitmap;
                        startActivity(new Intent(LivingActivity.this, CropActivity.class));

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not open the picture", Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (resultCode == RESULT_CANCELED) {
                // operation cancelled
                Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
            }
        }
        // This check runs separately from the one above; a null data throws inside the try, which
        // is printed and told to the user.
        if (resultCode == RESULT_OK && reqCode == 9072) {
            try {
                // loadBitmap gets the frame size as floats, then resizeBitmap gets it truncated to
                // ints, and its result replaces the first bitmap.
                editorBitmap = Utils.loadBitmap(LivingActivity.this, data.getData(), frameWidth, frameHeight);
                editorBitmap = Utils.resizeBitmap(editorBitmap, (int) frameWidth, (int) frameHeight);
                startActivity(new Intent(LivingActivity.this, EditorActivity.class));

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Could not open the picture", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens Splash2Activity first, then the default back handling finishes this screen.
        startActivity(new Intent(LivingActivity.this, Splash2Activity.class));

        super.onBackPressed();
    }
}
