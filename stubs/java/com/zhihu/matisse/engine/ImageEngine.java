// Stand-in for the Matisse picker library (com.zhihu.matisse): what the picker calls to load a
// thumbnail.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /**
     * Shows the picture (or a video's frame) at uri in imageView, resize px square.
     */
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
