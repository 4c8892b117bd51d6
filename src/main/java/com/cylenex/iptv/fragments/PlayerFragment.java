/*
 * Hosts a video player view and sends every kind of playable item through one
 * VideoPlayerController, adding touch gestures, a buffering overlay, volume control and player
 * resizing. initViews must run first, because it creates the controller and installs the
 * listeners, and most other methods dereference that controller. Each play method releases the
 * current player, sets subtitle, content type and media on the controller, and then starts
 * playback. Channel starts are instead posted through pendingStart, so only the newest selection
 * plays. Lifecycle callbacks mark the controller as not playing on pause and release the player on
 * stop and on destroy.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.core.DisplayHelper;
import com.cylenex.iptv.core.RecordDownloader;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.interfaces.PlayerListener;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.channel.Record;
import com.cylenex.iptv.models.entertainment.Entertainment;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.models.seriesinfo.SeriesInfo;
import com.cylenex.iptv.models.vodinfo.VodInfo;
import com.cylenex.iptv.player.VideoPlayerController;

import java.util.HashMap;
import java.util.List;

public class PlayerFragment extends BaseFragment implements PlayerListener {
    @BindView(R.id.channel_number)
    TextView channelNumber;
    @BindView(R.id.buffering)
    FrameLayout buffering;

    /**
     * Holds the most recent channel start; the posted runnable compares itself to this field and
     * exits if a later selection has replaced it.
     */
    Runnable pendingStart;
    @BindView(R.id.progress)
    TextView progress;

    private VideoPlayerController playerController;
    private PlayerView playerView;
    /**
     * Starts true and changes only through setLoading; onResume resizes the player only while it
     * is true.
     */
    private boolean loading = true;
    /**
     * The last value passed to playVod, reused when onResume has to build a new controller.
     */
    private boolean showTrailer;
    /**
     * Stays -1 until setVisible first hides the player; after that it holds the volume read just
     * before muting.
     */
    float savedVolume=-1;
    /**
     * Both gesture callbacks are optional; the touch handler checks each one for null before
     * calling it.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    private void setupPlayerListeners() {
        // Any playback state other than buffering hides the overlay; entering buffering hides the
        // percentage and resets it to 0%, so a stale value is not shown.
        playerController.setExternalListener(new com.google.android.exoplayer2.Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                String state = " ";
                Log.d("ExoEvent : ", " State : " + playbackState);
                switch (playbackState) {
                    case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                        state += "Buffring";
                        progress.setVisibility(View.GONE);
                        progress.setText("0%");
                        buffering.setVisibility(View.VISIBLE);
                        break;
                    default:
                        state += "Ready";

                        buffering.setVisibility(View.GONE);
                        break;
                }

                Log.d("ExoEvent", state);
            }
        });

        // Progress reports from the controller go to updateBufferingProgress, which only changes
        // the label while the buffering overlay is shown.
        playerController.setUpdateListener(this::updateBufferingProgress);


        // Records where a touch began and where it is now; deltas are always measured from the
        // down point, not from the previous move.
        class TouchState {
            long downTime;
            float startX, startY;
            float currentX, currentY;

            float deltaX() {
                return currentX - startX;
            }

            float deltaY() {
                return currentY - startY;
            }
        }

        TouchState ts = new TouchState();

        // A one-element array, so the touch lambda can overwrite it; it holds the action code of
        // the latest event, which the delayed check reads 800 ms after the down.
        int pressTime[] = {-1};

        playerView.setOnTouchListener((v, event) -> {
            pressTime[0] = event.getAction();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ts.downTime = System.currentTimeMillis();
                ts.startX = event.getX();
                ts.startY = event.getY();
                // performClick runs on every down, separately from the delayed click or long-click
                // dispatch below.
                playerView.performClick();
                Log.d("EventEXT", "Time " + pressTime[0]);
                // A new Handler is made for each down, bound to the looper of the thread
                // delivering the touch.
                Handler handler = new Handler();
                // after 800 ms a released finger counts as a click, one still held without a drag
                // as a long click
                handler.postDelayed(() -> {
                    Log.d("EventEXT", "Time " + pressTime[0]);
                    // Only the last event counts: a down followed by an up gives a click even
                    // after a drag, while a drag still in progress at 800 ms leaves ACTION_MOVE
                    // and fires neither callback.
                    if (pressTime[0] == MotionEvent.ACTION_UP) {
                        Log.d("EventEXT", "Click ");
                        if (clickListener != null)
                            clickListener.onClick(v);
                    } else if (pressTime[0] == MotionEvent.ACTION_DOWN) {
                        Log.d("EventEXT", "Long Click ");
                        if (longClickListener != null)
                            longClickListener.onLongClick(v);
                    }
                }, 800);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves are ignored, and left unconsumed, while nothing is playing.
                if (!isPlaying()) return false;

                ts.currentX = event.getX();
                ts.currentY = event.getY();

                // The larger axis decides the gesture. Example: a start of (100, 200) and a
                // current point of (180, 210) give deltaX 80 against deltaY 10, so the gesture is
                // a seek, and 80 passes the 50-pixel minimum.
                if (Math.abs(ts.deltaX()) > Math.abs(ts.deltaY())) {
                    // live channels can't be seeked
                    if (getPlayerController().getMedia() instanceof Channel || Math.abs(ts.deltaX()) < 50) return false;

                    // A finger left of the start point seeks back 20 s and one to the right seeks
                    // forward; every further move event past the threshold seeks again.
                    if (ts.startX > ts.currentX) {
                        seekBy(-20);
                        Log.d("ExoEvent", "scroll v up");
                    } else {
                        seekBy(20);
                        Log.d("ExoEvent", "scroll v down");
                    }

                    Log.d("ExoEvent", "scroll h ");

                } else {
                    // Upward drags add 0.03 to the volume and downward drags remove it, once per
                    // move event and with no minimum distance.
                    if (ts.startY > ts.currentY) {
                        adjustVolume(0.03f);
                        Log.d("ExoEvent", "scroll v up");
                    } else {
                        adjustVolume(-0.03f);
                        Log.d("ExoEvent", "scroll v down");
                    }
                }
            }

            // Returning true consumes the event, so the view's own touch handling does not run for
            // it.
            return true;
        });
    }


    /**
     * Example: at 65000 ms, seekBy(-20) targets 65000 - 20000 = 45000 ms. The sum is not clamped
     * here, so near the start it can be negative. Any exception ends the method silently, and the
     * controller is then not shown.
     */
    private void seekBy(int seconds) {
        try {
            long currentPosition = playerController.player.getCurrentPosition();
            long position = currentPosition + (seconds * 1000);
            playerController.seekTo(position);
            Log.d("ExoEvent", "done");
            // The controller is switched on, if it was off, before playerView.showController() runs.
            if (!playerView.getUseController()) {
                playerView.setUseController(true);
            }
            playerView.showController();
        } catch (Exception e) {
        }
    }

    /**
     * Example: while the overlay is shown, 0 hides the label and 42 shows 42%; while the overlay
     * is hidden, nothing changes.
     */
    private void updateBufferingProgress(int percent) {
        if (buffering.isShown()) {
            if (percent < 1) {
                if (progress.isShown()) {
                    progress.setVisibility(View.GONE);
                }
            } else {
                if (!progress.isShown()) {
                    progress.setVisibility(View.VISIBLE);
                }
                progress.setText(percent + "%");
            }
        }
    }

    /**
     * Stores the height as playerHeight and the width as playerWidth in appState, and
     * resizeToWindow reads them back. Missing keys give 0, and the casts truncate, so 540.7
     * becomes 540.
     */
    public void resizeToDisplay() {
        HashMap<String, Float> screenDimensions = DisplayHelper.getInstance(activity).getScreenDimensions();
        float width = screenDimensions.containsKey("width") ? screenDimensions.get("width") : 0;
        float height = screenDimensions.containsKey("height") ? screenDimensions.get("height") : 0;

        ((BaseActivity) activity).appState.setPlayerHeight((int) height);
        ((BaseActivity) activity).appState.setPlayerWidth((int) width);

        // frame_player is looked up in the activity, not in this fragment's root view.
        ViewGroup pf = activity.findViewById(R.id.frame_player);


        navigator.resizeView(((BaseActivity) activity).appState, pf, (int) width, (int) height);
    }

    /**
     * Clears all margins, including the start margin, and asks the navigator to size the frame to
     * MATCH_PARENT in both directions.
     */
    public void resetSize() {
        ViewGroup pf = activity.findViewById(R.id.frame_player);


        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pf.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        params.setMarginStart(0);
        pf.setLayoutParams(params);

        navigator.resizeView(((BaseActivity) activity).appState, pf, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @SuppressLint("CheckResult")
    public void resizeToWindow() {
        ViewGroup pf = activity.findViewById(R.id.frame_player);


        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pf.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        pf.setLayoutParams(params);

        // Restores the size last stored by resizeToDisplay. Before any such call it uses whatever
        // appState already holds.
        navigator.resizeView(((BaseActivity) activity).appState, pf, ((BaseActivity) activity).appState.getPlayerWidth(), ((BaseActivity) activity).appState.getPlayerHeight());
    }

    @SuppressLint("CheckResult")
    public void resizeIfTvVisible() {
        // The cast assumes that whatever is registered under fragment_tv is a TvFragment; when no
        // fragment is found, or it is hidden, the size is left alone.
        TvFragment fragment = (TvFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_tv");

        if (fragment != null && fragment.isVisible()) {
            resizeToDisplay();
        }
    }

    public VideoPlayerController getPlayerController() {
        return playerController;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public TextView getChannelNumber() {
        return channelNumber;
    }

    public boolean isPlaying() {
        return playerController.isPlaying();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_player;
    }

    public void adjustVolume(float inc) {
        try {
            // Reads the current volume from the player's audio component, adds inc and clamps the
            // result to 0..1: 0.99 + 0.03 gives 1, and 0.01 - 0.03 gives 0.
            float currentVolume = playerController.player.getAudioComponent().getVolume();
            float volume = currentVolume + inc;

            if (volume < 0) {
                volume = 0;
            }
            if (volume > 1) {
                volume = 1;
            }

            Log.d("ExoEvent", "volume " + volume);

            applyVolume(volume);

            Log.d("ExoEvent", "done");

            // Runs only when every step above has succeeded; any exception skips it silently.
            playerView.showController();

        } catch (Exception e) {
        }
    }

    /**
     * Sets an exact pixel size directly on the frame's layout params, bypassing the navigator and
     * leaving the size stored in appState unchanged.
     */
    public void setPlayerSize(int width, int height) {
        ViewGroup pf = activity.findViewById(R.id.frame_player);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pf.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        params.setMarginStart(0);
        params.height = height;
        params.width = width;
        pf.setLayoutParams(params);
        pf.requestLayout();

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.playerDetached = false;
        tag = "fragment_exoplayer";
        rootView = view;
        playerView = rootView.findViewById(R.id.player);

        // playerView must be found before the controller is built, and setupPlayerListeners needs
        // both, so these steps stay in this order; content type 3 holds until a play method sets
        // its own.
        playerController = new VideoPlayerController(this.getActivity(), playerView);
        playerController.setContentType(3);
        setupPlayerListeners();
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
    }


    public void setControlListener(VideoPlayerController.ControlListener controlListener) {
        playerController.setControlListener(controlListener);
    }

    public void setTransferListener(VideoPlayerController.TransferListener transferListener) {
        playerController.setTransferListener(transferListener);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onChannelSelected(Channel channel) {
        // Does nothing before initViews has created the controller.
        if (playerController != null) {
            // Releasing first stops the previous stream before the new channel's delayed start.
            playerController.releasePlayer();
            playerController.setSubtitle(null);
            playerController.setContentType(2);
            playerController.setMedia(channel);

            pendingStart = new Runnable() {
                @Override
                public void run() {
                    // a newer channel selection replaced this start
                    if (pendingStart != this) return;
                    playerController.play();
                    Log.d("ChannelPlay", "start " + channel.getName());
                    // The stored audio level from AppSettings is applied only after play, once per
                    // start.
                    float vol = AppSettings.getAudioExo(activity);
                    Log.d("AudioT", "" + vol);

                    applyVolume(vol);
                }
            };
            // The delay is 3000 ms while RecordDownloader.records holds any entry, else 0; even
            // with 0 the start is posted and runs on a later pass of the looper, not inside this
            // call.
            new Handler().postDelayed(pendingStart, RecordDownloader.records.size() > 0 ? 3000 : 0);

        }
    }

    @SuppressLint("CheckResult")
    public void playRecord(Record record) {
        // Starts at once with content type 2 and controls enabled; the subtitle set by an earlier
        // play call is left in place.
        if (playerController != null) {
            playerController.releasePlayer();

            playerController.setContentType(2);
            playerView.setUseController(true);
            playerController.setMedia(record);
            playerController.play();
        }
    }

    @SuppressLint("CheckResult")
    public void playEntertainment(Entertainment entertainment) {
        if (playerController != null) {
            // Clears any subtitle and uses content type 0; controller visibility is not changed
            // here.
            playerController.releasePlayer();

            playerController.setSubtitle(null);
            playerController.setContentType(0);
            playerController.setMedia(entertainment);
            playerController.play();
        }
    }

    @SuppressLint("CheckResult")
    public void playEpisode(Episode episode) {
        if (playerController != null) {
            playerController.releasePlayer();
            // Episodes and VOD take the subtitle currently selected in appState.
            playerController.setSubtitle(((BaseActivity) activity).appState.getSelectedSubtitle());
            playerController.setContentType(0);
            playerView.setUseController(true);
            playerController.setMedia(episode);
            playerController.play();
        }
    }

    @SuppressLint("CheckResult")
    public void playMusic(Music music) {
        if (playerController != null) {
            playerController.releasePlayer();

            // Music and radio keep the controls permanently visible, since a timeout of 0 disables
            // auto-hide, and allow artwork to be shown.
            playerView.setUseController(true);
            playerView.setControllerShowTimeoutMs(0);
            playerView.setUseArtwork(true);

            playerController.setSubtitle(null);
            playerController.setContentType(2);
            playerController.setMedia(music);
            playerController.play();
            Log.i("tig", "mPlayerService==" + playerController.isActive());

        }
    }

    @SuppressLint("CheckResult")
    public void playRadio(Radio radio) {
        if (playerController != null) {
            playerController.releasePlayer();

            playerView.setUseController(true);
            playerView.setControllerShowTimeoutMs(0);
            playerView.setUseArtwork(true);
            playerController.setSubtitle(null);
            // No content type is set here, so the value from the previous play call carries over.
            playerController.setMedia(radio);
            playerController.play();

        }
    }

    @SuppressLint("CheckResult")
    public void playSeries(SeriesInfo series, boolean showTrailer) {
        if (playerController != null) {
            playerController.releasePlayer();

            playerController.setContentType(0);
            playerView.setUseController(true);
            // The trailer flag goes only to the controller; unlike in playVod, it is not saved in
            // showTrailer.
            playerController.setMedia(series);
            playerController.setShowTrailer(showTrailer);
            playerController.play();


        }
    }
   @SuppressLint("CheckResult")
    public void playVod(VodInfo vod, boolean showTrailer) {
        System.out.println("robin vodDetail 0:"+vod);
        System.out.println("robin mPlayerService:"+playerController);
        // Saved before the null check, so onResume can pass it to a controller it has to recreate.
        this.showTrailer=showTrailer;
        if (playerController != null) {
            playerController.releasePlayer();
            playerController.setSubtitle(((BaseActivity) activity).appState.getSelectedSubtitle());
            playerController.setContentType(0);
            playerView.setUseController(true);
            playerController.setMedia(vod);
            playerController.setShowTrailer(showTrailer);
            System.out.println("robin vodDetail 1:"+vod);

            playerController.play();
        }


    }

    public void setEndListener(Runnable task) {
        // This and setBlockedRanges assume initViews has already created the controller.
        playerController.setEndListener(task);
    }

    public void setBlockedRanges(List<Point> ranges) {
        playerController.setBlockedRanges(ranges);
    }

    @Override
    public void setLoading(boolean loading) {
        // Read by onResume to decide whether to resize while playback has not started.
        this.loading = loading;
    }

    public void applyVolume(float vol) {
        try {
            // Any exception from the controller is ignored, so a missing player leaves the volume
            // unchanged.
            playerController.setVolume(vol);
        } catch (Exception e) {

        }
    }

    /**
     * Mutes the player when not visible and sets full volume when visible.
     *
     * @param visible if true, the volume is set to full; if false, the current volume is kept in
     *                savedVolume and the player is muted
     */
    @Override
    public void setVisible(boolean visible) {
        // Nothing happens until a player offering COMMAND_GET_VOLUME exists. Only the hidden branch stores
        // the previous value in savedVolume.
        if (playerView != null) {
            if (playerView.getPlayer() != null) {
                if (playerView.getPlayer().isCommandAvailable(com.google.android.exoplayer2.Player.COMMAND_GET_VOLUME)) {
                    float c = playerView.getPlayer().getVolume();
                    Log.d("tigV",""+c);
                    if (visible) {
                        playerView.getPlayer().setVolume(1);
                    } else {
                        savedVolume=c;
                        playerView.getPlayer().setVolume(0);
                    }
                }
            }
        }
    }

    public void setControllerEnabled(boolean enabled) {
        try {
            // The controller is hidden in both cases, so enabling it does not show it until the
            // next interaction or showController call; failures are only logged.
            playerView.setUseController(enabled);
            playerView.hideController();
        } catch (Exception e) {
            Log.d("PlayerFragment", "Ex " + e);
        }
    }

    public void setFocusEnabled(boolean enabled) {
        // Focusability is set first so that requestFocus can succeed; disabling also drops any
        // current focus.
        playerView.setFocusable(enabled);
        if (enabled) {
            playerView.requestFocus();
        } else {
            playerView.clearFocus();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before any controller was created.
        if (playerController != null)
            playerController.releasePlayer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerController != null) {
            // A pause only marks the controller as not playing. The player is released in onStop
            // and again in onDestroy.
            playerController.setPlaying(false);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onResume() {
        super.onResume();
        if (playerController != null) {
            // The player takes display size only when the existing controller is idle and loading
            // is still true, and then only if the TV fragment is visible.
            if (!playerController.isPlaying() && loading) resizeIfTvVisible();
        } else {
            // When no controller exists, a new one is built and started with the saved showTrailer
            // flag; this path gives it no listeners and no content type.
            playerController = new VideoPlayerController(getActivity(), playerView);
            playerController.setShowTrailer(showTrailer);
            playerController.play();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Logs whether a controller exists, then releases its player.
        Log.d("LCyc", "P St " + (playerController != null));

        if (playerController != null) {
            playerController.releasePlayer();
        }
    }

    @Override
    public void onConnect() {
        // Restarts playback on the existing controller only if it is not already playing.
        if (playerController != null && !playerController.isPlaying()) {
            playerController.play();
        }
    }

    @Override
    public void onCheckUpdate() {
        // Releases the player only when the controller reports itself active.
        if (playerController != null && playerController.isActive()) {
            playerController.releasePlayer();
        }
    }

    @Override
    public void onReload() {
        // onReload shows the player view and onRefresh hides it; both do nothing until initViews
        // has found playerView.
        if (playerView != null)
            playerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        if (playerView != null)
            playerView.setVisibility(View.GONE);
    }
}
