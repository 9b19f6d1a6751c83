/*
 * Lists every file in Global.app_name under external storage and sorts them by modification time,
 * newest first. It shows them in a grid of square thumbnails 100 dp on a side, and each thumbnail
 * is decoded from disk when its cell is drawn. When the list is empty, the grid shows the tvEmpty
 * view instead.
 */
package zenrora.facechnagerinvideo.activityes;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zenrora.facechnagerinvideo.Global;
import zenrora.facechnagerinvideo.R;
import zenrora.facechnagerinvideo.faceedittttiing.Utils;

/**
 * The album: the pictures saved under external storage in Global.app_name, newest first.
 */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        final List<File> pictures = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(), Global.app_name).listFiles();
        // listFiles gives null when the folder is missing or cannot be read, and that leaves the
        // list empty.
        if (files != null) {
            pictures.addAll(Arrays.asList(files));
        }
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped so that larger timestamps sort first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // The thumbnail side in pixels is also the least size that loadBitmap decodes down to; for
        // example, at 100 px an 800 px picture is decoded at 800 / 8 = 100.
        final int thumbSize = Utils.dpToPx(this, 100);
        GridView gridCreations = findViewById(R.id.gridCreations);
        gridCreations.setEmptyView(findViewById(R.id.tvEmpty));
        gridCreations.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Object getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView thumb = (ImageView) convertView;
                // A recycled cell keeps its size and scale type, so only a new cell needs them
                // set.
                if (thumb == null) {
                    thumb = new ImageView(MyCreationActivity.this);
                    thumb.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                try {
                    thumb.setImageBitmap(Utils.loadBitmap(MyCreationActivity.this,
                            Uri.fromFile(pictures.get(position)), thumbSize, thumbSize));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return thumb;
            }
        });
    }
}
