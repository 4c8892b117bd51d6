/* Stand-in for the YouTube Android Player API's YouTubePlayerView (com.google.android.youtube.player), which no
   registry serves: an empty view that plays nothing; initialize reports SERVICE_MISSING on the main thread. */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        // Any context is accepted here; the library's view throws unless it is created in a
        // YouTubeBaseActivity.
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        reportServiceMissing(this, listener);
    }

    static void reportServiceMissing(YouTubePlayer.Provider provider, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationFailure(provider, YouTubeInitializationResult.SERVICE_MISSING));
    }
}
