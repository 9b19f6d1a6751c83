/*
 * Runs the editing screen. onCreate binds the controls. The effect buttons pick an adjustment and
 * reset the slider, and releasing the slider runs that effect off the main thread; the effect
 * writes Global.bitmap before pictureView shows it again. Text and picture stickers come back
 * through onActivityResult from static bitmaps on TextActivity and Stickermain_activity. Each gets
 * a random non-negative id recorded in stickerviewId and is added to stickerFrame. Most actions
 * first call removeBorder to hide every sticker's controls, so the saved capture of stickerFrame
 * leaves them out; that capture is cropped to its non-transparent bounds, written as a JPEG, and
 * the screen hands off to ShareActivity.
 */
package zenrora.facechnagerinvideo.activityes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import zenrora.facechnagerinvideo.Demotextsticker.DemoStickerView;
import zenrora.facechnagerinvideo.Demotextsticker.StickerImageView;
import zenrora.facechnagerinvideo.Global;
import zenrora.facechnagerinvideo.R;
import zenrora.facechnagerinvideo.TextSticker.Stickermain_activity;
import zenrora.facechnagerinvideo.TextSticker.TextActivity;
import zenrora.facechnagerinvideo.fragment.LightenEffect;

/**
 * Hosts the editing screen: the shared image in Global.bitmap is shown in pictureView, text and
 * picture stickers are layered on stickerFrame, and saving flattens stickerFrame into one cropped
 * bitmap.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView ic_back, adjust, textButton;
    private FrameLayout stickerFrame;
    private ImageView contrast, brightness, saturation, sharpen;
    private LinearLayout brightnessPanel;
    private ImageView bright_close;
    private SeekBar bright_seek_bar;
    private ImageView pictureView;
    private ImageView stickerButton;
    private ImageView saveButton;
    /**
     * Holds the most recently added sticker; each add replaces it, and older stickers are reached
     * only through stickerFrame or the lists below.
     */
    private StickerImageView sticker;
    /**
     * Request codes that onActivityResult matches to choose between addtext and addsticker.
     */
    private static final int REQ_TEXT = 102;
    private static final int REQ_STICKER = 130;
    /**
     * Last id handed out; for picture stickers it is also copied into Global.opacityStickerId.
     */
    private int view_id;
    /**
     * Ids of every sticker added, text and picture alike; removeBorder looks each one up in
     * stickerFrame.
     */
    private ArrayList<Integer> stickerviewId = new ArrayList<>();
    private LinearLayout llBottom;
    private SeekBar seekbarOpacity;
    private ImageView opacityButton;
    /**
     * Picture stickers only. It is static, so every instance shares it, and each onCreate replaces
     * it with an empty list, dropping earlier entries.
     */
    public static ArrayList<StickerImageView> stickerArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        stickerArrayList = new ArrayList<>();
        bindViews();
    }

    private void bindViews() {
        stickerFrame = findViewById(R.id.llfm);
        // Returning false leaves the touch unconsumed, so the frame's own touch handling still
        // runs and hiding the borders is only a side effect.
        stickerFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                removeBorder();
                return false;
            }
        });
        ic_back = findViewById(R.id.ic_back);
        ic_back.setOnClickListener(this);
        pictureView = findViewById(R.id.glgimg);
        // Shows Global.bitmap as it is at creation; each effect run later replaces Global.bitmap
        // and sets it on this view again.
        pictureView.setImageBitmap(Global.bitmap);
        adjust = findViewById(R.id.adjust);
        adjust.setOnClickListener(this);
        llBottom = findViewById(R.id.llBottom);
        brightnessPanel = findViewById(R.id.rl_bightness);
        // Stays hidden until one of the four effect buttons opens it.
        brightnessPanel.setVisibility(View.GONE);
        bright_close = findViewById(R.id.bright_close);
        brightness = findViewById(R.id.brightness);
        contrast = findViewById(R.id.contrast);
        saturation = findViewById(R.id.saturation);
        sharpen = findViewById(R.id.sharpen);
        bright_seek_bar = findViewById(R.id.bright_seek_bar);
        brightness.setOnClickListener(this);
        contrast.setOnClickListener(this);
        saturation.setOnClickListener(this);
        sharpen.setOnClickListener(this);
        bright_close.setOnClickListener(this);
        // The activity itself listens to this slider, but only its onStopTrackingTouch does any
        // work.
        bright_seek_bar.setOnSeekBarChangeListener(this);
        stickerButton = findViewById(R.id.splash);
        stickerButton.setOnClickListener(this);
        textButton = findViewById(R.id.tctext);
        textButton.setOnClickListener(this);
        saveButton = findViewById(R.id.button1);
        // Borders are hidden before the capture so the sticker controls are not drawn into the
        // saved picture.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeBorder();
                create_Save_Image();
            }
        });
        seekbarOpacity = findViewById(R.id.seekbarOpacity);
        seekbarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the sticker whose id equals Global.opacityStickerId changes, which addsticker
                // sets to the newest picture sticker; text stickers are never in this list. Alpha is
                // progress/255, e.g. 128 gives about 0.50 and 255 gives full opacity.
                for (int i=0;i<stickerArrayList.size();i++){
                    if(stickerArrayList.get(i).getId() == Global.opacityStickerId){
                        stickerArrayList.get(i).setAlpha(progress / 255f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        opacityButton = findViewById(R.id.idOpacity);
        opacityButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Routes each view given this as its listener; the save button and the opacity slider have
        // their own listeners instead.
        switch (v.getId()) {
            case R.id.ic_back:
                onBackPressed();
                break;
            case R.id.adjust:
                removeBorder();
                // Toggles the effect toolbar between shown and hidden.
                if (llBottom.getVisibility() == View.GONE) {
                    llBottom.setVisibility(View.VISIBLE);
                } else {
                    llBottom.setVisibility(View.GONE);
                }
                break;
            case R.id.brightness:
                removeBorder();
                brightnessPanel.setVisibility(View.VISIBLE);
                // adjustment picks what setLightenonSeekBar applies: 1 brightness, 2 contrast, 3
                // saturation, 4 sharpen. The slider restarts at its midpoint each time.
                adjustment = 1;
                bright_seek_bar.setMax(100);
                bright_seek_bar.setProgress(50);

                // A new LightenEffect is made on each button press, and setLightenonSeekBar uses
                // whichever one was made last.
                lightenEffect = new LightenEffect(HomeActivity.this);
                break;
            case R.id.contrast:
                removeBorder();
                brightnessPanel.setVisibility(View.VISIBLE);
                adjustment = 2;

                bright_seek_bar.setMax(100);
                bright_seek_bar.setProgress(50);

                lightenEffect = new LightenEffect(HomeActivity.this);
                break;
            case R.id.saturation:
                removeBorder();
                brightnessPanel.setVisibility(View.VISIBLE);
                adjustment = 3;

                // Saturation uses a range of 0 to 512 with its midpoint at 256. Dividing by 256 in
                // setLightenonSeekBar turns this into a factor from 0 to 2 that starts at 1.0.
                bright_seek_bar.setMax(512);
                bright_seek_bar.setProgress(256);

                lightenEffect = new LightenEffect(HomeActivity.this);


                break;
            case R.id.sharpen:
                removeBorder();
                brightnessPanel.setVisibility(View.VISIBLE);
                adjustment = 4;

                bright_seek_bar.setMax(100);
                bright_seek_bar.setProgress(50);

                lightenEffect = new LightenEffect(HomeActivity.this);

                break;
            case R.id.bright_close:
                // Only hides the panel; any effect already written to Global.bitmap stays.
                brightnessPanel.setVisibility(View.GONE);
                break;
            case R.id.splash:
                llBottom.setVisibility(View.GONE);
                removeBorder();
                // The result comes back under REQ_STICKER, and the bitmap itself is read from
                // Stickermain_activity.stickerbitmap, not from the Intent.
                startActivityForResult(new Intent(HomeActivity.this, Stickermain_activity.class), REQ_STICKER);

                break;
            case R.id.tctext:
                llBottom.setVisibility(View.GONE);
                removeBorder();
                // Likewise, the text bitmap is read from TextActivity.finalBitmapText once
                // REQ_TEXT returns RESULT_OK.
                startActivityForResult(new Intent(HomeActivity.this, TextActivity.class), REQ_TEXT);

                break;
            case R.id.idOpacity:
                // Both checks must pass: pictureStickerCount counts only picture stickers, while
                // stickerviewId also holds text stickers.
                if(Global.pictureStickerCount == 0){
                    Toast.makeText(HomeActivity.this,"Add Sticker First",Toast.LENGTH_SHORT).show();
                }else{
                    if(stickerviewId.size() == 0){
                        Toast.makeText(HomeActivity.this,"Add Sticker First",Toast.LENGTH_SHORT).show();
                    }else{
                        // Showing the opacity slider also hides the effect toolbar, but hiding the
                        // slider leaves the toolbar as it is.
                        if (seekbarOpacity.getVisibility() == View.GONE) {
                            seekbarOpacity.setVisibility(View.VISIBLE);
                            llBottom.setVisibility(View.GONE);
                        } else {
                            seekbarOpacity.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }
    /**
     * Left empty so dragging does no work; the effect runs once per drag, when the finger lifts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each release starts its own task with the slider value at that moment. The dialog cannot
        // be cancelled, so it covers the screen until the task ends.
        new dolightenBg(seekBar.getProgress()).execute();
    }

    /**
     * Wraps setLightenonSeekBar in a background task, with a modal progress dialog shown from
     * start to finish.
     */
    private class dolightenBg extends AsyncTask<Void, Void, Bitmap> {
        ProgressDialog pd;
        int progress;

        public dolightenBg(int progress) {
            this.progress = progress;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(HomeActivity.this);
            pd.setMessage("Loading...");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The result goes into Global.bitmap rather than the returned value, so onPostExecute
            // reads Global.bitmap, not bm.
            setLightenonSeekBar(progress);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            // Runs on the main thread after doInBackground, so the view can safely take the
            // Global.bitmap written there.
            pictureView.setImageBitmap(Global.bitmap);
            pd.dismiss();
        }

    }

    /**
     * Set by the effect buttons in onClick and read on the task's background thread in
     * setLightenonSeekBar.
     */
    LightenEffect lightenEffect;
    /**
     * Stays 0 until an effect button is pressed.
     */
    int adjustment;

    /**
     * With adjustment still 0 nothing changes and lightenEffect is not touched.
     */
    public void setLightenonSeekBar(int progress) {
        switch (adjustment) {
            case 1:
                // Each case replaces Global.bitmap with the result of the chosen LightenEffect
                // call, and pictureView shows it once the task finishes.
                Global.bitmap = lightenEffect.doBrightness(progress);
                break;
            case 2:
                Global.bitmap = lightenEffect.adjustedContrast(progress);
                break;
            case 3:
                // Example: progress 128 of 512 gives 0.5, and progress 384 gives 1.5.
                Global.bitmap = lightenEffect.setSaturation((float) progress / 256);
                break;
            case 4:
                Global.bitmap = lightenEffect.sharpenImage(progress);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker adds nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_TEXT) {
                addtext();
            } else if (requestCode == REQ_STICKER) {
                addsticker();
            }
        }
    }

    /**
     * Text stickers are tracked in stickerviewId only, so the opacity slider never reaches them
     * and pictureStickerCount does not change.
     */
    private void addtext() {
        sticker = new StickerImageView(HomeActivity.this, onTouchSticker);
        Bitmap bitmap = TextActivity.finalBitmapText;
        sticker.setImageBitmap(bitmap);
        // The random id lets removeBorder find this view again with findViewById. Example: if
        // nextInt returns -42, the sticker gets id 42.
        view_id = new Random().nextInt();
        // Negating makes ids 0 or positive. Integer.MIN_VALUE overflows and stays negative.
        if (view_id < 0) view_id = -view_id;
        sticker.setId(view_id);
        stickerviewId.add(view_id);

        // Tapping a sticker shows its controls again, until the next removeBorder call.
        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerImageView) v).setControlItemsHidden(false);

            }
        });
        stickerFrame.addView(sticker);
    }

    /**
     * Works like addtext but from Stickermain_activity.stickerbitmap, and also registers the
     * sticker for the opacity slider.
     */
    private void addsticker() {
        sticker = new StickerImageView(HomeActivity.this, onTouchSticker);
        Bitmap bitmap = Stickermain_activity.stickerbitmap;
        sticker.setImageBitmap(bitmap);
        view_id = new Random().nextInt();
        if (view_id < 0) view_id = -view_id;
        sticker.setId(view_id);
        stickerviewId.add(view_id);

        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerImageView) v).setControlItemsHidden(false);

            }
        });
        stickerFrame.addView(sticker);
        stickerArrayList.add(sticker);
        // The newest picture sticker becomes the one the opacity slider moves, and older ones keep
        // their current alpha.
        Global.opacityStickerId = view_id;
        // Only ever incremented in this class; the opacity button checks it before showing the
        // slider.
        Global.pictureStickerCount++;
    }
    /**
     * Handed to each sticker; whenever a sticker calls back, all sticker controls are hidden
     * through removeBorder.
     */
    private DemoStickerView.OnTouchSticker onTouchSticker = new DemoStickerView.OnTouchSticker() {
        @Override
        public void onTouchedSticker() {
            removeBorder();
        }
    };
    /**
     * Finds stickers by their recorded ids rather than by held references, and skips any id whose
     * view in stickerFrame is not a StickerImageView.
     */
    private void removeBorder() {
        for (int i = 0; i < stickerviewId.size(); i++) {
            View view = stickerFrame.findViewById(stickerviewId.get(i));
            if (view instanceof StickerImageView) {
                ((StickerImageView) view).setControlItemsHidden(true);
            }
        }
    }
    /**
     * Writes a JPEG under the external storage root in a folder named by Global.app_name, and returns
     * whether it was written. Names follow yyyyMMdd_HHmmss, so two saves within the same second share
     * one file name.
     */
    private boolean saveImage(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File myDir;
        File root = Environment.getExternalStorageDirectory();
        myDir = new File(root.getAbsolutePath() + "/" + Global.app_name);
        // The result of mkdirs is ignored; if the folder is still missing, opening the stream
        // below throws and false is returned.
        myDir.mkdirs();
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File file = new File(myDir, fileName);
        String path = root.getAbsolutePath() + "/" + Global.app_name + "/" + fileName;
        // Set before writing, so it holds this path even when the write fails.
        Global.savedPath = path;
        // The uri of an earlier save's scan no longer names this picture.
        Global.savedUri = null;

        Log.e("cache uri=", path);

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. The stream is flushed and closed before the
            // file is scanned.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Asks for a media scan twice: once by broadcast and once through scanFile, whose
            // callback later overwrites savedPath and savedUri with what the scan reports.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            MediaScannerConnection.scanFile(HomeActivity.this, new String[]{Global.savedPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Arrives asynchronously, so savedUri can still be null when ShareActivity is
                    // started.
                    Global.savedPath = path;
                    Global.savedUri = uri;
                }
            });
            return true;
        } catch (Exception e) {
            // Any failure, including a null bitmap from the crop, is printed, the stream released
            // and false returned, so the caller stays on this screen.
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    /**
     * The cropped capture is also kept in Global.finalEditedBitmap. On success ShareActivity
     * starts and finish removes this screen from the back stack.
     */
    private void create_Save_Image() {
        Log.v("TAG", "saveImageInCache is called");

        Global.finalEditedBitmap = getMainFrameBitmap(stickerFrame);
        if (!saveImage(Global.finalEditedBitmap)) {
            Toast.makeText(HomeActivity.this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(new Intent(HomeActivity.this, ShareActivity.class));
        finish();
    }

    /**
     * Draws the view and its children at their current size into a new ARGB_8888 bitmap, then
     * crops it.
     */
    private Bitmap getMainFrameBitmap(View view) {
        // Needs stickerFrame to be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return CropBitmapTransparency(bitmap);
    }

    /**
     * Keeps the bounding box of every pixel with alpha above 0. Example: in a 100x80 bitmap where
     * only pixels from (10,5) to (59,44) are visible, minX=10, maxX=59, minY=5 and maxY=44, giving
     * a 50x40 crop at (10,5). Each pixel is read with getPixel, so the cost grows with width times
     * height.
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // getPixel packs ARGB into an int; shifting right by 24 and masking with 255
                // leaves the alpha byte.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }
}
