/* Stand-in for BetterVideoPlayer (com.halilibo.bettervideoplayer), which no registry serves: a view that plays a URI
   with the framework's MediaPlayer on a SurfaceView, shows captions over it and a seek bar on a tap, and reports
   preparing, prepared, started, paused, buffering, completion and errors to its callback. */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.halilibo.bettervideoplayer.subtitle.CaptionsView;

import java.io.IOException;
import java.util.Locale;

public class BetterVideoPlayer extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final int TICK_MS = 100;

    private final SurfaceView surfaceView;
    private final CaptionsView captionsView;
    private final ProgressBar progressBar;
    private final LinearLayout controls;
    private final SeekBar seekBar;
    private final TextView timeText;
    private final Runnable tick = this::onTick;

    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private Uri source;
    private BetterVideoCallback callback;
    private BetterVideoProgressCallback progressCallback;
    private boolean autoPlay;
    private boolean startPending;
    private boolean preparing;
    private boolean prepared;
    private int videoWidth;
    private int videoHeight;

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        captionsView = new CaptionsView(context);
        captionsView.setTextSize(22);
        LayoutParams captionsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        captionsParams.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
        addView(captionsView, captionsParams);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The bar holds only a seek bar and the time and stays until tapped away; the library's
        // controls also have a play/pause button and hide themselves after a delay.
        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0x99000000);
        controls.setVisibility(GONE);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setPadding(16, 0, 16, 0);
        controls.addView(timeText);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(BetterVideoProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /** Whether the source starts playing as soon as it is prepared. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Drops what played before and prepares uri. */
    public void setSource(Uri uri) {
        source = uri;
        prepare();
    }

    public void setCaptions(Uri uri, CaptionsView.CMime mime) {
        captionsView.setCaptionsSource(uri, mime);
    }

    public void removeCaptions() {
        captionsView.setCaptionsSource(null, null);
    }

    private void prepare() {
        stopTicking();
        prepared = false;
        if (source == null) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
        } else {
            player.reset();
        }
        try {
            player.setDataSource(getContext(), source);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            preparing = false;
            if (callback != null) {
                callback.onError(this, e);
            }
            return;
        }
        preparing = true;
        progressBar.setVisibility(VISIBLE);
        if (callback != null) {
            callback.onPreparing(this);
        }
    }

    /** Starts or resumes; before the source is prepared, playing starts once it is. */
    public void start() {
        if (!prepared) {
            startPending = true;
            if (!preparing) {
                prepare();
            }
            return;
        }
        player.start();
        setKeepScreenOn(true);
        removeCallbacks(tick);
        post(tick);
        if (callback != null) {
            callback.onStarted(this);
        }
    }

    public void pause() {
        startPending = false;
        if (isPlaying()) {
            player.pause();
            stopTicking();
            if (callback != null) {
                callback.onPaused(this);
            }
        }
    }

    /** Stops playing; start() prepares the same source again. */
    public void stop() {
        startPending = false;
        stopTicking();
        if (player != null) {
            player.reset();
        }
        prepared = false;
        preparing = false;
        progressBar.setVisibility(GONE);
    }

    /** Stops and forgets the source. */
    public void reset() {
        stop();
        source = null;
    }

    /** Frees the MediaPlayer; a later setSource makes a new one. */
    public void release() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPrepared() {
        return player != null && prepared;
    }

    public boolean isPlaying() {
        return isPrepared() && player.isPlaying();
    }

    public void seekTo(int position) {
        if (isPrepared()) {
            player.seekTo(Math.max(0, position));
            captionsView.showAt(Math.max(0, position));
        }
    }

    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    public boolean isControlsShown() {
        return controls.getVisibility() == VISIBLE;
    }

    public void showControls() {
        setControlsShown(true);
    }

    public void hideControls() {
        setControlsShown(false);
    }

    public void toggleControls() {
        setControlsShown(!isControlsShown());
    }

    private void setControlsShown(boolean shown) {
        if (shown == isControlsShown()) {
            return;
        }
        controls.setVisibility(shown ? VISIBLE : GONE);
        updateControls();
        if (callback != null) {
            callback.onToggleControls(this, shown);
        }
    }

    private void updateControls() {
        int position = getCurrentPosition();
        int duration = Math.max(0, getDuration());
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeText.setText(time(position) + " / " + time(duration));
    }

    private static String time(int ms) {
        int s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private void onTick() {
        if (!isPlaying()) {
            return;
        }
        int position = player.getCurrentPosition();
        captionsView.showAt(position);
        if (isControlsShown()) {
            updateControls();
        }
        if (progressCallback != null) {
            progressCallback.onVideoProgressUpdate(position, player.getDuration());
        }
        postDelayed(tick, TICK_MS);
    }

    private void stopTicking() {
        removeCallbacks(tick);
        setKeepScreenOn(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            toggleControls();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        progressBar.setVisibility(GONE);
        if (callback != null) {
            callback.onPrepared(this);
        }
        if (autoPlay || startPending) {
            startPending = false;
            start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onBuffering(percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            progressBar.setVisibility(VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            progressBar.setVisibility(GONE);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopTicking();
        if (callback != null) {
            callback.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopTicking();
        prepared = false;
        preparing = false;
        progressBar.setVisibility(GONE);
        if (callback != null) {
            callback.onError(this, new Exception("MediaPlayer error " + what + " (" + extra + ") playing " + source));
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitSurface(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(() -> fitSurface(w, h));
    }

    // Keeps the video's aspect ratio inside the view, centred.
    private void fitSurface(int width, int height) {
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
