/* Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player), which no registry
   serves. The stand-in's Providers never hand out a player (they report SERVICE_MISSING), so nothing implements it. */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Only UNKNOWN here; the library names many more error reasons.
     */
    enum ErrorReason {
        UNKNOWN
    }

    /**
     * Only DEFAULT here; the library also offers MINIMAL and CHROMELESS.
     */
    enum PlayerStyle {
        DEFAULT
    }

    void loadVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    int getCurrentTimeMillis();

    int getDurationMillis();

    void seekToMillis(int milliSeconds);

    void setFullscreen(boolean fullscreen);

    void setShowFullscreenButton(boolean show);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void release();
}
