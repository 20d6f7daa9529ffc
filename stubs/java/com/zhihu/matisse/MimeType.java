// Stand-in for the Matisse picker library (com.zhihu.matisse): the media kinds, told apart by file
// extension.
package com.zhihu.matisse;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public enum MimeType {
    JPEG("jpg", "jpeg"),
    PNG("png"),
    WEBP("webp"),
    MP4("mp4"),
    THREEGPP("3gp"),
    MKV("mkv"),
    WEBM("webm");

    final List<String> extensions;

    MimeType(String... extensions) {
        this.extensions = Arrays.asList(extensions);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, WEBP);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MP4, THREEGPP, MKV, WEBM);
    }
}
