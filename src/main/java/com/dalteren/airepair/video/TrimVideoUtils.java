package com.dalteren.airepair.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a time range out of an MP4 into a new file. The range is widened to the video's key
 * frames (sync samples): the start moves back to the one before it, the end on to the one after.
 */
public class TrimVideoUtils {
    private static TrimVideoUtils instance;
    private TrimFileCallBack trimCallBack;

    public static synchronized TrimVideoUtils getInstance() {
        if (instance == null) {
            instance = new TrimVideoUtils();
        }
        return instance;
    }

    public void setTrimCallBack(TrimFileCallBack trimCallBack) {
        this.trimCallBack = trimCallBack;
    }

    /**
     * @param isNew  passed back in trimCallback
     * @param startS 开始位置 秒
     * @param endS   结束位置 秒
     */
    public void startTrim(boolean isNew, int startS, int endS, File file, File trimFile) throws Exception {
        if (!file.exists()) {
            if (trimCallBack != null) {
                trimCallBack.trimError(-10);
            }
            return;
        }
        Movie movie = MovieCreator.build(file.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<Track>());
        double start = startS;
        double end = endS;
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = syncTime(track, start, false);
                end = syncTime(track, end, true);
            }
        }
        for (Track track : tracks) {
            long from = sampleAt(track, start);
            long to = sampleAt(track, end);
            if (from >= to) {
                // no sample in the range: an empty track makes a file that no reader opens
                if (trimCallBack != null) {
                    trimCallBack.trimError(-1);
                }
                return;
            }
            movie.addTrack(new CroppedTrack(track, from, to));
        }
        DefaultMp4Builder builder = new DefaultMp4Builder();
        // chunks from the first sample on: the builder's default makes none for a track of 1 s or less
        builder.setFragmenter(new DefaultFragmenterImpl(2));
        Container out = builder.build(movie);
        FileOutputStream fos = new FileOutputStream(trimFile);
        out.writeContainer(fos.getChannel());
        fos.close();
        if (trimCallBack != null) {
            trimCallBack.trimCallback(isNew, startS, endS, (int) Math.round(end - start), file, trimFile);
        }
    }

    /**
     * Start time in seconds of each sample; the last entry is the track's end.
     */
    private static double[] sampleTimes(Track track) {
        long[] durations = track.getSampleDurations();
        double scale = track.getTrackMetaData().getTimescale();
        double[] times = new double[durations.length + 1];
        long units = 0;
        // summed in timescale units and divided once, so that a key frame at 2 s is 2.0
        for (int i = 0; i < durations.length; i++) {
            units += durations[i];
            times[i + 1] = units / scale;
        }
        return times;
    }

    /**
     * The last sync sample time not after the given time, or (after) the first not before it; the
     * track's end when there is none.
     */
    private static double syncTime(Track track, double time, boolean after) {
        double[] times = sampleTimes(track);
        double found = after ? times[times.length - 1] : 0;
        for (long sample : track.getSyncSamples()) {
            double t = times[(int) sample - 1];
            if (after ? (t >= time && t < found) : (t <= time && t > found)) {
                found = t;
            }
        }
        return found;
    }

    /**
     * Index of the first sample that starts at or after the given time.
     */
    private static long sampleAt(Track track, double time) {
        double[] times = sampleTimes(track);
        int i = 0;
        while (i < times.length - 1 && times[i] < time) {
            i++;
        }
        return i;
    }

    public interface TrimFileCallBack {
        void trimError(int eType);

        /**
         * @param vTotal length of the trimmed file in seconds
         */
        void trimCallback(boolean isNew, int startS, int endS, int vTotal, File file, File trimFile);
    }
}
