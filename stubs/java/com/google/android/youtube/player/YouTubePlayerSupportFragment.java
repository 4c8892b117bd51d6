/* Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (com.google.android.youtube.player),
   which no registry serves: a support Fragment showing an empty YouTubePlayerView; initialize reports SERVICE_MISSING
   on the main thread. */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new YouTubePlayerView(inflater.getContext());
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubePlayerView.reportServiceMissing(this, listener);
    }
}
