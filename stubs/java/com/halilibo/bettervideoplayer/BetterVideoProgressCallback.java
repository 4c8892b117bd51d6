/* Stand-in for BetterVideoPlayer's BetterVideoProgressCallback (com.halilibo.bettervideoplayer), which no registry
   serves: the playing position, reported every tenth of a second while the player plays. */
package com.halilibo.bettervideoplayer;

public interface BetterVideoProgressCallback {
    void onVideoProgressUpdate(int position, int duration);
}
