/*
 * Plays the bundled splash clip in a VideoView as soon as the view is created, and leaves what
 * happens when it ends to the hosting activity, which gets the completion callback only if it
 * implements MediaPlayer.OnCompletionListener.
 */
package com.cylenex.iptv.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cylenex.iptv.R;

public class SplashFragment extends Fragment {

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash, container, false);
        VideoView videoView = v.findViewById(R.id.logoSplash);

        // plays the splash clip addressed by its raw resource id
        videoView.setVideoPath("android.resource://" + getContext().getPackageName() + "/raw/" + R.raw.tiger);
        videoView.start();
        // When the host does not implement the listener, the clip just plays and no completion is
        // reported.
        if (getContext() instanceof MediaPlayer.OnCompletionListener) {
            videoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) getContext());
        }
        return v;
    }
}
