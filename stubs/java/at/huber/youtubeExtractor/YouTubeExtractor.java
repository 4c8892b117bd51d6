/* Stand-in for android-youtubeExtractor's YouTubeExtractor (at.huber.youtubeExtractor), which no registry serves:
   it reaches no outside host and reports on the main thread that it found no streams (null files and meta). */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeExtractor {
    public YouTubeExtractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Handler(Looper.getMainLooper()).post(() -> onExtractionComplete(null, null));
    }

    /** ytFiles maps each stream's itag to its file; null when none were found. */
    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
