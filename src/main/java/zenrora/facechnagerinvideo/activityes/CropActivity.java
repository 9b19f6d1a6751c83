package zenrora.facechnagerinvideo.activityes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import zenrora.facechnagerinvideo.Global;
import zenrora.facechnagerinvideo.R;

/**
 * Shows Global.bitmap; a drag over it selects the rectangle to keep, and Done crops Global.bitmap to
 * it and goes on to HomeActivity.
 */
public class CropActivity extends AppCompatActivity {
    private ImageView cropImage;
    private View cropSelection;
    private float startX, startY;
    private final RectF selection = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropImage = findViewById(R.id.cropImage);
        cropImage.setImageBitmap(Global.bitmap);
        cropSelection = findViewById(R.id.cropSelection);
        cropImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                }
                selection.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                        Math.max(startX, event.getX()), Math.max(startY, event.getY()));
                // The selection is shown as a framed view laid over the same area of the picture.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropSelection.getLayoutParams();
                params.leftMargin = (int) selection.left;
                params.topMargin = (int) selection.top;
                params.width = (int) selection.width();
                params.height = (int) selection.height();
                cropSelection.setLayoutParams(params);
                cropSelection.setVisibility(View.VISIBLE);
                return true;
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.bitmap = cropBitmap(Global.bitmap, cropImage.getImageMatrix(), selection);
                startActivity(new Intent(CropActivity.this, HomeActivity.class));
                finish();
            }
        });
    }

    /**
     * Maps the selection from the view to the bitmap's pixels through the inverse of the image
     * matrix, and returns that part of the bitmap; with no area selected, the bitmap unchanged.
     */
    static Bitmap cropBitmap(Bitmap bitmap, Matrix imageMatrix, RectF selection) {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF mapped = new RectF(selection);
        inverse.mapRect(mapped);
        Rect area = new Rect();
        mapped.round(area);
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || area.isEmpty()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
    }
}
