/*
 * Shows Global.finalEditedBitmap, and its share button sends the last saved picture as a JPEG
 * through the system chooser.
 */
package zenrora.facechnagerinvideo.activityes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import zenrora.facechnagerinvideo.Global;
import zenrora.facechnagerinvideo.R;

/**
 * Shows the picture that HomeActivity saved, and shares it.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ImageView ivSaved = findViewById(R.id.ivSaved);
        // The bitmap shown is the one held in memory; the saved file is not read back for display.
        ivSaved.setImageBitmap(Global.finalEditedBitmap);
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The media store uri once the scan has answered, else the saved file's own.
                Uri uri = Global.savedUri != null ? Global.savedUri : Uri.fromFile(new File(Global.savedPath));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // EXTRA_STREAM hands the picture over by uri rather than as data, so the receiving
                // app opens the saved picture itself.
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser asks every time instead of letting a default app take the share.
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });
    }
}
