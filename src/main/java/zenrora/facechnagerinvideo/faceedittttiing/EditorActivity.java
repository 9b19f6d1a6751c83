/*
 * Loads LivingActivity.editorBitmap into a WarpView. Its buttons pick a warp mode, reset the warp
 * or toggle the mesh overlay. On Done it renders the warp into the WarpView's bitmap, passes that
 * bitmap to HomeActivity through Global.bitmap and closes.
 */
package zenrora.facechnagerinvideo.faceedittttiing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import zenrora.facechnagerinvideo.Global;
import zenrora.facechnagerinvideo.R;
import zenrora.facechnagerinvideo.activityes.HomeActivity;
import zenrora.facechnagerinvideo.activityes.LivingActivity;

/**
 * Warps LivingActivity.editorBitmap on a WarpView; Done hands the warped picture to HomeActivity.
 */
public class EditorActivity extends AppCompatActivity {
    private WarpView warpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        warpView = findViewById(R.id.warpView);
        warpView.setWarpBitmap(LivingActivity.editorBitmap);
        // Each mode button gives WarpView the mode that its onTouchEvent knows.
        int[] modeButtons = {R.id.btnAttract, R.id.btnRepel, R.id.btnDrag, R.id.btnRestore};
        for (int i = 0; i < modeButtons.length; i++) {
            // The position in modeButtons is the mode number, so reordering the array changes what
            // each button sets. The copy is needed because an anonymous class can capture only a
            // final local, not the changing i.
            final int mode = i;
            findViewById(modeButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warpView.setMode(mode);
                }
            });
        }
        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warpView.reset();
            }
        });
        findViewById(R.id.btnMesh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warpView.showMesh = !warpView.showMesh;
                // The flag is read when drawing, so the view must be redrawn for the toggle to
                // show.
                warpView.invalidate();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The render into the warp bitmap draws no view, so it needs no canvas.
                warpView.drawWarp(null, true);
                // The render on the line above must come first, or the bitmap handed on lacks the
                // latest warp.
                Global.bitmap = warpView.getWarpBitmap();
                startActivity(new Intent(EditorActivity.this, HomeActivity.class));
                // Finishing means back from HomeActivity skips this editor.
                finish();
            }
        });
    }
}
