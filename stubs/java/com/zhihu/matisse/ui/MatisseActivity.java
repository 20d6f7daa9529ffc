// Stand-in for the Matisse picker library (com.zhihu.matisse): a small picker that lists the
// matching files on shared storage, newest first, with thumbnails through the ImageEngine. A tap
// returns that file's path with RESULT_OK.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteren.airepair.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the picker's list by walking every non-hidden folder under shared storage and keeping
 * files whose lower-cased extension is in the requested list, unlike Matisse, whose picker reads
 * its albums from the MediaStore. A tap returns just that one file's path, in a one-element list.
 */
public class MatisseActivity extends Activity {
    private List<File> files = new ArrayList<>();
    private List<String> extensions;
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(Matisse.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(intent.getIntExtra(Matisse.EXTRA_ORIENTATION, -1));
        setContentView(R.layout.matisse_picker);
        extensions = intent.getStringArrayListExtra(Matisse.EXTRA_EXTENSIONS);
        thumbSize = (int) (getResources().getDisplayMetrics().widthPixels / 3
                * intent.getFloatExtra(Matisse.EXTRA_THUMBNAIL_SCALE, 0.5f));

        TextView title = findViewById(R.id.matisse_title);
        title.setText(extensions.contains("mp4") ? "选择视频" : "选择图片");
        findViewById(R.id.matisse_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        collect(Environment.getExternalStorageDirectory());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        findViewById(R.id.matisse_empty).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);

        GridView grid = findViewById(R.id.matisse_grid);
        grid.setAdapter(new FileAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(files.get(position).getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
                finish();
            }
        });
    }

    private void collect(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child);
            } else if (name.lastIndexOf('.') > 0
                    && extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                files.add(child);
            }
        }
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(MatisseActivity.this).inflate(R.layout.matisse_picker_item, parent, false);
            }
            ImageView thumb = view.findViewById(R.id.matisse_item_thumb);
            TextView name = view.findViewById(R.id.matisse_item_name);
            name.setText(files.get(i).getName());
            if (Matisse.imageEngine != null) {
                Matisse.imageEngine.loadThumbnail(MatisseActivity.this, thumbSize, thumb, Uri.fromFile(files.get(i)));
            }
            return view;
        }
    }
}
