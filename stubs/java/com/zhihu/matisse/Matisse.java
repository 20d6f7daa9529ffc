// Stand-in for the Matisse picker library (com.zhihu.matisse), which no registry here serves.
// Written from the app's calls: the chained options, forResult and obtainPathResult.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_EXTENSIONS = "extra_extensions";
    public static final String EXTRA_THEME = "extra_theme";
    public static final String EXTRA_ORIENTATION = "extra_orientation";
    public static final String EXTRA_THUMBNAIL_SCALE = "extra_thumbnail_scale";

    /** The engine of the last forResult: an object, so it cannot travel in the intent. */
    public static ImageEngine imageEngine;

    private final Activity activity;
    private final Fragment fragment;
    private final ArrayList<String> extensions = new ArrayList<>();
    private int theme;
    private int orientation = -1;
    private float thumbnailScale = 0.5f;
    private ImageEngine engine;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    /** The result goes to the fragment's onActivityResult. */
    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    public Matisse choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        for (MimeType type : mimeTypes) {
            extensions.addAll(type.extensions);
        }
        return this;
    }

    // The camera is a device: capture and its strategy are accepted and not rebuilt. One tap picks
    // one file, which covers countable, maxSelectable(1) and showSingleMediaType.
    public Matisse capture(boolean enable) {
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        return this;
    }

    public Matisse showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public Matisse theme(int themeId) {
        theme = themeId;
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        thumbnailScale = scale;
        return this;
    }

    public Matisse imageEngine(ImageEngine imageEngine) {
        engine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        imageEngine = engine;
        Intent intent = new Intent(activity, MatisseActivity.class);
        intent.putStringArrayListExtra(EXTRA_EXTENSIONS, extensions);
        intent.putExtra(EXTRA_THEME, theme);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        intent.putExtra(EXTRA_THUMBNAIL_SCALE, thumbnailScale);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
