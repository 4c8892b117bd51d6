/*
 * Hosts a BetterVideoPlayer and hands every item to a PlaybackController created in initViews.
 * Each play method records the item in currentItem, along with the subtitle and trailer flags
 * where it takes them. If the controller exists, the method then stops playback, sets the pending
 * item and plays it. Calls made while the controller is null only record state, which onResume
 * later passes to the controller when it is not playing. Episode lists advance through
 * episodeIndex, driven by the player's completion callback together with the CompletionListener.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.interfaces.PlayerListener;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.seriesinfo.SeriesInfo;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.cylenex.iptv.models.vodinfo.VodInfo;
import com.cylenex.iptv.player.PlaybackController;

import java.util.ArrayList;
import java.util.List;

/**
 * Player screen for live channels, VOD, series and episode lists, all driven through
 * PlaybackController. onStop stops, onPause pauses, and onResume replays the stored item if
 * nothing is playing.
 */
public class PlayerFragment2 extends BaseFragment implements PlayerListener {

    /**
     * Every play and lifecycle method checks this for null before using it.
     */
    private PlaybackController playerController;
    private BetterVideoPlayer videoPlayer;
    /**
     * Holds a Channel, SeriesInfo, VodInfo or Episode, and is replayed by onResume when the
     * controller is idle.
     */
    private Object currentItem;
    private Subtitle subtitle;
    /**
     * isVod reaches setPlayVodTrailer in initViews, playVod and onResume. isSeries only reaches
     * setPlaySeriesTrailer in playSeries.
     */
    private boolean isVod;
    private boolean isSeries;
    private CompletionListener completionListener;
    private boolean isFinished = false;
    /**
     * Set only while playNextEpisode has an episode inside the list. playSeries and playVod clear
     * it, so completion of their items does not advance episodes.
     */
    private boolean hasNextEpisode = false;
    /**
     * Starts at -1, so the first playNextEpisode call plays index 0. With three episodes, four
     * calls play 0, 1 and 2, and the fourth reaches index 3, clears hasNextEpisode and plays
     * nothing. Neither playSeries nor playVod resets it.
     */
    private int episodeIndex = -1;
    List<Episode> episodes;

    // D-pad right/left seeks by 15 seconds, center toggles play/pause
    private boolean onPlayerKey(View v, int keyCode, KeyEvent event) {

        // Only ACTION_DOWN is handled, so a held key repeats the seek once per repeat event. Left
        // and right are consumed even when videoPlayer.isPlaying() is false, so focus does not move. For
        // example, at 60000 ms right seeks to 75000. At 10000 ms left passes -5000 as it is.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.seekTo(videoPlayer.getCurrentPosition() + 15000);
                }
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.seekTo(videoPlayer.getCurrentPosition() - 15000);
                }
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                } else {
                    videoPlayer.start();
                }
                return true;
            }
        }
        // Key releases and all other keys return false, so the view's default handling still runs
        // for them.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_better_player;
    }

    @SuppressLint("CheckResult")
    @Override
    public void initViews(View itemView) {
        ((BaseActivity) activity).appState.enabled = false;
        tag = "fragment_betterplayer";
        rootView = itemView;
        videoPlayer = rootView.findViewById(R.id.better_player);
        // The controller is built here, then given the trailer flag left by any earlier playVod
        // call.
        playerController = new PlaybackController(getActivity(), videoPlayer);
        playerController.setPlayVodTrailer(isVod);
        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onStarted(BetterVideoPlayer player) {

            }

            @Override
            public void onPaused(BetterVideoPlayer player) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {

            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean playWhenReady) {

            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {

            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                Log.d("tigmu", "  :  "+player.getCurrentPosition());
                // A completion at position 0 is ignored, and with no listener set the next episode
                // is not started either. Otherwise the listener is told first, then the next
                // episode starts if hasNextEpisode is set.
                if (completionListener != null &&  player.getCurrentPosition() > 0 ) {
                    completionListener.onComplete();
                    if ( hasNextEpisode ){
                        playNextEpisode(episodes,null);
                        Log.d("tigmu", "  :  o");
                    }
                }
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {

            }

            @Override
            public void onBuffering(int progress) {

            }
        });
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {

    }
    /**
     * Registered through setCompletionListener. onComplete fires when playback ends past position
     * 0.
     */
    interface CompletionListener {

        void onComplete();
    }

    void setCompletionListener(CompletionListener completionListener){
        this.completionListener = completionListener;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onChannelSelected(Channel channel) {
        // Live channels play with the subtitle cleared. isVod is left as it was, so onResume keeps
        // passing the last VOD trailer flag.
        this.currentItem = channel;
        if (playerController != null) {
            playerController.stopPlayback();
            playerController.setSubtitle(null);
            playerController.setPendingItem(channel);
            playerController.playPendingItem();
        }
    }

    @SuppressLint("CheckResult")
    public void playSeries(SeriesInfo seriesInfo, Subtitle subtitle, boolean isSeries) {
        Log.i("tig", "@@@@@robin vodDetail: " + isSeries);
        this.currentItem = seriesInfo;
        this.subtitle = subtitle;
        this.isSeries = isSeries;
        hasNextEpisode = false;
        // Unlike playVod, no subtitle is set on the controller here. The argument is only stored
        // for onResume.
        if (playerController != null) {
            playerController.stopPlayback();
            playerController.setPendingItem(seriesInfo);
            playerController.setPlaySeriesTrailer(this.isSeries);
            playerController.playPendingItem();
            playerController.setPlaySeriesTrailer(this.isSeries);

        }
    }

    @SuppressLint("CheckResult")
    public void playVod(VodInfo vodDetail, Subtitle subtitle, boolean isVod) {
        Log.i("tig", "@@@@@   robin vodDetail: " + isVod);
        this.currentItem = vodDetail;
        this.subtitle = subtitle;
        this.isVod = isVod;
        // Cleared so that the end of this item does not start the next episode of an earlier list.
        hasNextEpisode = false;
        if (playerController != null) {
            playerController.stopPlayback();
            // The subtitle played here comes from appState's selection. The subtitle argument
            // is only stored for onResume.
            playerController.setSubtitle(((BaseActivity) activity).appState.getSelectedSubtitle());
            playerController.setPendingItem(vodDetail);
            playerController.setPlayVodTrailer(isVod);
            playerController.playPendingItem();
            playerController.setPlayVodTrailer(isVod);
        }
    }

    /**
     * Advances episodeIndex and plays that entry from the given list, which replaces the stored
     * list. Subtitles are cleared and the VOD trailer flag is forced off. An empty list, or an
     * index past the end, only clears hasNextEpisode.
     */
    public void playNextEpisode(List<Episode> episodes, ArrayList<Subtitle> arrayList) {
        hasNextEpisode = true;
        this.episodes = episodes;
        episodeIndex ++;
        if (episodeIndex  >= episodes.size())
            hasNextEpisode = false;
        else {
            this.currentItem = episodes.get(episodeIndex);
            if ( playerController != null ) {
                playerController.stopPlayback();
                playerController.setSubtitle(null);
                playerController.setPendingItem(currentItem);
                playerController.setPlayVodTrailer(false);
                playerController.playPendingItem();
            }
        }
    }


    @Override
    public void setLoading(boolean enabled) {

    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onCheckUpdate() {

    }

    @Override
    public void onReload() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy and onDetach both release the player, so releasePlayback can run twice during
        // one teardown.
        if (playerController != null)
            playerController.releasePlayback();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (playerController != null)
            playerController.releasePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause only pauses, while onStop stops; both leave currentItem in place for onResume.
        if (playerController != null)
            playerController.pausePlayback();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onResume() {
        super.onResume();
        if (playerController != null) {
            playerController.setPlayVodTrailer(isVod);
            // Focus and the key listener are set again on every resume, so D-pad keys reach
            // onPlayerKey.
            videoPlayer.requestFocus();
            videoPlayer.setOnKeyListener((v, keyCode, event) -> onPlayerKey(v,keyCode,event));
            // Replays only when idle, restoring the stored item, subtitle and trailer flag. If no
            // item was ever requested, currentItem is null and is passed as it is.
            if ( !playerController.isPlaying() ) {
                playerController.setPendingItem(currentItem);
                playerController.setSubtitle(subtitle);
                playerController.setPlayVodTrailer(isVod);
                playerController.playPendingItem();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerController != null)
            playerController.stopPlayback();
    }
}
