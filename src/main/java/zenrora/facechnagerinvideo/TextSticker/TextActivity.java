/*
 * Renders the trimmed text of one field as red, anti-aliased 40 dp type onto a bitmap just large
 * enough to hold it. It stores that bitmap in the static finalBitmapText and closes with
 * RESULT_OK.
 */
package zenrora.facechnagerinvideo.TextSticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import zenrora.facechnagerinvideo.R;
import zenrora.facechnagerinvideo.faceedittttiing.Utils;

/**
 * Turns the typed text into a picture, handed back in finalBitmapText.
 */
public class TextActivity extends AppCompatActivity {
    public static Bitmap finalBitmapText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText etText = findViewById(R.id.etText);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etText.getText().toString().trim();
                // Blank or spaces-only input gets a toast and no result, and the screen stays
                // open.
                if (text.isEmpty()) {
                    Toast.makeText(TextActivity.this, "Type some text first", Toast.LENGTH_SHORT).show();
                    return;
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.RED);
                paint.setTextSize(Utils.dpToPx(TextActivity.this, 40));
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // The width is the measured advance, and the height spans ascent to descent; for
                // example, ascent −37.1 and descent 9.8 give ceil(46.9) = 47 rows.
                finalBitmapText = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                        (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
                // Ascent is negative, so a baseline at −ascent puts the tops of the tallest glyphs
                // at row 0 on the new bitmap's transparent background.
                new Canvas(finalBitmapText).drawText(text, 0, -metrics.ascent, paint);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
