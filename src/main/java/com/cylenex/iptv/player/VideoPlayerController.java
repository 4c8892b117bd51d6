/*
 * Drives an ExoPlayer inside a PlayerView for one activity. After setMedia, play() dispatches on
 * the media's class to a method that finds a stream URL and hands a Uri list to playUris or
 * playWithBuffer. The URL comes from a stored link run through RequestManager.decryptResponse,
 * from the server's extract request keyed by pId, or from YouTube extraction. Those two methods
 * build a player when none exists, pick a DASH, SmoothStreaming, HLS or progressive source from
 * the link's extension, merge any subtitle track, seek to the saved resume point and prepare. A
 * player error steps contentType to another stream type and replays through restartPlayback until
 * retries reaches four. Worker threads poll the player to report buffer percent and to skip
 * blocked ranges, while a NetworkSpeedMonitor handler reports speed and clicks next once playback
 * has ended; media and listeners must be set before play().
 */
package com.cylenex.iptv.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.IptvApplication;
import com.cylenex.iptv.PlayerMode;
import com.cylenex.iptv.R;
import com.cylenex.iptv.api.RequestManager;
import com.cylenex.iptv.core.MediaFactories;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.fragments.MusicFragment;
import com.cylenex.iptv.helper.BitrateListener;
import com.cylenex.iptv.helper.NetworkSpeedMonitor;
import com.cylenex.iptv.input.ButtonHandler;
import com.cylenex.iptv.input.EventLogger;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.channel.Record;
import com.cylenex.iptv.models.entertainment.Entertainment;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.models.seriesinfo.SeriesInfo;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.cylenex.iptv.models.vodinfo.VodInfo;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds at most one player at a time in player. playWithBuffer and playYoutubeLink release it
 * before building another, while playUris reuses a live player and only swaps its source.
 */
public class VideoPlayerController {

    /**
     * Receives the stream URL chosen by resolveYoutubeStream. It can be called again for the same
     * link when checkStream finds the URL unreachable and extracts once more.
     */
    interface ExtractListener {
        void onExtract(String url);
    }

    /**
     * Called by the next and previous buttons after ButtonHandler has seen the click. The bitrate
     * handler also reaches onNextRequested by clicking next when playback has ended.
     */
    public interface ControlListener {
        void onPrevRequested();

        void onNextRequested();
    }

    /**
     * Receives a buffer fill percent, clamped to 0..100, on the UI thread from the progress loop
     * that each new player starts.
     */
    public interface UpdateListener {
        void onUpdate(int percent);
    }

    /**
     * Receives the bytes counted by the HTTP transfer listener over a window of at least one
     * second. Only data sources built after setTransferListener report to it.
     */
    public interface TransferListener {
        void onTransferUpdate(long speed);
    }

    /**
     * Static, so every controller and player in the process share one bandwidth estimate. It is
     * the player's bandwidth meter and, when no TransferListener is set, also the HTTP transfer
     * listener.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Key passed to ButtonHandler.onClick for the next and previous buttons.
     */
    private String tag = "TvPlayerService";
    /**
     * When non-empty, "." plus this value replaces the URI's last path segment as the name whose
     * extension picks the MediaSource type.
     */
    private String overrideExtension = null;
    /**
     * Window and position for the seek done before prepare; a resumeWindow of -1 skips that seek.
     * Both start at 0 and saveResumePosition updates them.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * Stream type index read by createMediaSource: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 and 4
     * progressive. It is inferred again for each new link and stepped by onPlayerError after a
     * failure.
     */
    private int contentType = 2;
    private TrackGroupArray currentTracks;
    private Activity activity;
    private MediaFactories mediaFactories;
    private EventLogger eventLogger;

    private ControlListener controlListener;
    private UpdateListener updateListener;
    private TransferListener transferListener;
    /**
     * The bitrate handler only requires this to be non-null before clicking next at playback end;
     * the constructor always sets it.
     */
    private MusicFragment loadingFragment;
    /**
     * Null whenever no player exists. Both progress loops and restartPlayback test it, so nulling
     * it in releasePlayer is what stops the loops and makes the next playUris build a new player.
     */
    public ExoPlayer player;
    public PlayerView playerView;
    public SubtitleView subtitleView;
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    /**
     * Item set by setMedia; play() and so restartPlayback dispatch on its runtime class.
     */
    private Object media;
    /**
     * Passed by play() to playVod and playSeries to choose the trailer over the main video.
     */
    private boolean showTrailer;
    /**
     * Static, so shared by every controller; play() sets it to true once media is present.
     */
    public static boolean playerStarted = false;

    /**
     * Loads HLS and progressive media, DASH and SmoothStreaming chunks, and subtitles.
     * setTransferListener rebuilds it so later sources report to the new listener.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
    /**
     * Bound to the Looper of the thread that ran the constructor.
     */
    private Handler mainHandler;
    /**
     * True only between an error that schedules a replay and the next createMediaSource. While
     * true, createMediaSource keeps contentType and retries, and onPlayerError ignores further
     * errors.
     */
    private boolean hasError = false;
    /** Failures of the current link in a row, each replayed with the next stream type. */
    private int retries = 0;
    private float playbackSpeed = 2.0f;
    private boolean initialized = false;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton fastForwardButton;
    private ImageButton rewindButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private SeekBar volumeBar;
    private TextView infoText;
    private DefaultTimeBar timeBar;
    /**
     * Last visibility the controller reported. Its initial 0 equals View.VISIBLE, so the
     * controller counts as visible until the first callback. pause, resume, rewind and fastForward
     * only click controller buttons while it is VISIBLE.
     */
    private int controllerVisibility;
    /**
     * Rebuilt with each new player and handed to eventLogger; eventLogger is what gets added to
     * the player.
     */
    private Player.EventListener eventListener;
    /**
     * Added to each new player: playWithBuffer always adds it, while playUris skips it when media
     * is a Channel. Set it before play() so the new player receives it.
     */
    private Player.EventListener externalListener;
    /**
     * Run by the player's event listener when the state becomes STATE_ENDED.
     */
    private Runnable endListener = null;
    /**
     * The current progress loop. A loop keeps running only while this field still refers to it, so
     * building a new runnable ends the old loop at its next check.
     */
    Runnable progressRunnable;
    /**
     * Replaced on each startBitrateMonitor call and stopped by releasePlayer.
     */
    private NetworkSpeedMonitor bitrateMonitor;
    private Handler bitrateHandler;
    private BitrateListener bitrateListener;
    /**
     * Each Point is an inclusive range in whole seconds, with x the start and y the end. The
     * blocking loop moves playback inside a range to y + 1 seconds.
     */
    private List<Point> blockedRanges;
    /**
     * Loop condition of runBlockingLoop, together with isActive().
     */
    private boolean blockingEnabled = false;

    /**
     * When set, its link is merged into the played source as an application/x-subrip text track.
     */
    private Subtitle subtitle;


    public int playerIndex = 0;
    /**
     * Holds the start time of an extraction, and after onExtractionComplete the elapsed
     * milliseconds. A second extraction started before the first ends overwrites it.
     */
    long extractStartTime = 0;

    /**
     * Static and shared. Once the constructor installs it as the default CookieHandler,
     * HttpURLConnection-based loads in the process store and send cookies through it.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER stores only cookies whose domain matches the server that set
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        playerStarted = false;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread.
     */
    public VideoPlayerController(Activity activity, PlayerView view) {


        this.activity = activity;
        playerView = view;
        // Built with the shared bandwidthMeter before any TransferListener can be set.
        // setTransferListener rebuilds it later.
        dataSourceFactory = createBandwidthDataSource(true);
        dataSourceFactory.createDataSource().getResponseHeaders();
        dataSourceFactory.createDataSource().getResponseHeaders().size();
        dataSourceFactory.createDataSource().getResponseHeaders().keySet();
        mainHandler = new Handler();
        // Replaces the process default only when it is not already this manager, so constructing
        // further controllers changes nothing.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // The subtitle view inside the PlayerView layout. playUris styles it through
        // playerView.getSubtitleView().
        subtitleView = playerView.findViewById(R.id.exo_subtitles);


        // Stores each visibility change so the control methods can tell whether the controller's
        // buttons are on screen.
        playerView.setControllerVisibilityListener(new com.google.android.exoplayer2.ui.PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int i) {
                controllerVisibility = i;
            }
        });
        // Only tested for null by the bitrate handler before it advances at playback end.
        loadingFragment = new MusicFragment();
    }

    /**
     * Returns this for chaining. createMediaSource replaces the value whenever the next link is
     * not a replay after an error.
     */
    public VideoPlayerController setContentType(int type) {
        contentType = type;
        return this;
    }

    /**
     * Takes effect at the next playUris or playWithBuffer; null plays without subtitles.
     */
    public VideoPlayerController setSubtitle(Subtitle subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Loads the whole subtitle file as one sample through dataSourceFactory. C.TIME_UNSET gives
     * the sample source no fixed duration.
     */
    private MediaSource createSubtitleSource(Uri url, Format f) {
        System.out.println("subtitleFormat: " + f);
        return new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(url, f, C.TIME_UNSET);
    }


    private MediaSource createMediaSource(Uri uri, String overrideExtension) {
        // The name whose extension picks the type. It is "." plus overrideExtension when that is
        // set, else the URI's last path segment, else ".m3u8" when the URI has no path. A last
        // segment of a.m3u8 and a URI with no path both give type 2, HLS.
        String type = TextUtils.isEmpty(overrideExtension) ? (!TextUtils.isEmpty(uri.getLastPathSegment()) ? uri.getLastPathSegment() : ".m3u8") : "." + overrideExtension;
        // A replay after an error keeps the type the error moved on to; a new link starts afresh.
        if (!hasError) {
            contentType = com.google.android.exoplayer2.util.Util.inferContentType(type);
            retries = 0;
        }
        hasError = false;
        Log.d("SSS", "" + contentType);

        // Only values 0 to 4 are handled (4, ExoPlayer's TYPE_OTHER, plays as progressive like 3).
        // Anything else throws IllegalStateException. playChannel,
        // playEpisode and the pId-less path of playVod swallow it; playRecord, playRadio,
        // playMusic and playWithBuffer let it propagate.
        switch (contentType) {
            case 0:
                // For DASH the manifest loads through a factory built without the bandwidth meter,
                // while chunks load through dataSourceFactory. The policy allows up to
                // Integer.MAX_VALUE retries per loadable before an error is passed on.
                return new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), createBandwidthDataSource(false)).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(Integer.MAX_VALUE)).createMediaSource(uri);
            case 1:
                // SmoothStreaming is split the same way as DASH: the manifest loads without the
                // meter, the chunks through dataSourceFactory.
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(new com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(dataSourceFactory), createBandwidthDataSource(false)).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(Integer.MAX_VALUE)).createMediaSource(uri);
            case 2:
                // HLS playlists and segments both load through dataSourceFactory.
                return new HlsMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(Integer.MAX_VALUE)).createMediaSource(uri);
            case 3:
            case 4:
                // Type 4 shares the progressive branch with type 3.
                return new ProgressiveMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(Integer.MAX_VALUE)).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + contentType);
            }
        }
    }

    /**
     * Builds a progressive source for a string URL with the same retry policy as
     * createMediaSource, without touching contentType.
     */
    private MediaSource createProgressiveSource(String string) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(Integer.MAX_VALUE)).createMediaSource(Uri.parse(string));
    }


    /**
     * DefaultDataSourceFactory serves file, asset and content URIs itself and passes http and
     * https to the HTTP factory. bandwidthMeter may be null here.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(activity, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * true shares the static bandwidthMeter; false builds a factory whose HTTP transfers report to
     * no meter.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory createBandwidthDataSource(boolean isBandwidth) {
        return createDataSourceFactory(isBandwidth ? bandwidthMeter : null);
    }

    /**
     * Picks the HTTP transfer listener: a byte counter when a TransferListener is set, else the
     * given bandwidthMeter, which may be null. The user agent sent is
     * RequestManager.getAppVersionTag.
     */
    private HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        com.google.android.exoplayer2.util.Util.getUserAgent(activity, "ExoPlayer2");
        Log.d("TransferEvent", "init Log : " + (transferListener == null));
        // One instance serves every transfer made through this factory, so start and lastUpdate
        // are reset by whichever transfer started last.
        com.google.android.exoplayer2.upstream.TransferListener listener = transferListener != null ? new com.google.android.exoplayer2.upstream.TransferListener() {
            long start = 0;
            long lastUpdate = 0;
            long sinceUpdate = 0;

            @Override
            public void onTransferInitializing(com.google.android.exoplayer2.upstream.DataSource source, DataSpec dataSpec, boolean isNetwork) {
                Log.d("TransferEvent", "init : " + dataSpec.key);
            }

            @Override
            public void onBytesTransferred(com.google.android.exoplayer2.upstream.DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {
                // Adds the bytes and flushes once at least 1000 ms have passed since lastUpdate;
                // integer division turns 999 ms into 0. Example: 180000 bytes at 0.6 s are kept,
                // and 90000 more at 1.1 s report 270000 and reset the count.
                if (bytes > 1) {
                    sinceUpdate += bytes;
                    long timeDiff = (System.currentTimeMillis() - lastUpdate) / 1000;

                    if (timeDiff >= 1) {
                        lastUpdate = System.currentTimeMillis();
                        if (transferListener != null && sinceUpdate > 0) {
                            transferListener.onTransferUpdate(sinceUpdate);
                        }
                        Log.d("TransferEvent", "Update : " + sinceUpdate + " kb/s ");
                        sinceUpdate = 0;
                    }
                }
            }

            @Override
            public void onTransferStart(com.google.android.exoplayer2.upstream.DataSource source, DataSpec dataSpec, boolean isNetwork) {
                Log.d("TransferEvent", "Start : " + dataSpec.key + "  " + isNetwork);
                // Marks the start of the first counting window for this transfer.
                start = System.currentTimeMillis();
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onTransferEnd(com.google.android.exoplayer2.upstream.DataSource source, DataSpec dataSpec, boolean isNetwork) {
                // start is reused to hold the transfer's duration in whole seconds for the log.
                start = (System.currentTimeMillis() - start) / 1000;
                Log.d("TransferEvent", "End : " + dataSpec.key + "  " + start + " s");
            }
        } : bandwidthMeter;

        // Every HTTP request of this factory's sources reports to the chosen listener.
        return new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(RequestManager.getAppVersionTag(activity),
                listener);

    }

    /**
     * With a pId the server resolves the stream asynchronously for type letter "c", and its
     * callback plays it. Without one, the stored link is decrypted with key 2 and played at once,
     * with exceptions swallowed.
     */
    @SuppressLint("CheckResult")
    public void playChannel(Channel media) {
        List<Uri> sources = new ArrayList<>();

        Log.d("ExoEvent", "ok");

        // A null or empty pId falls through to the stored link.
        String pId = media.getPId();
        if (pId != null && !pId.isEmpty()) {
            ((BaseActivity) activity).requestManager.postExtractRequest(pId, "c", s -> {
                queueUriAndPlay(sources, s);
            });

        } else {
            String link = media.getLink();
            link = RequestManager.decryptResponse(link, 2);
            sources.add(Uri.parse(link));
            try {
                playUris(sources);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds the resolved URL to the caller's list and plays the whole list, swallowing any
     * exception, including IllegalStateException from an unsupported type. If the callback runs
     * twice on one list, both URLs are played in sequence.
     */
    private void queueUriAndPlay(List<Uri> sources, String url) {

        sources.add(Uri.parse(url));
        try {
            playUris(sources);
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as queueUriAndPlay, used for episode extract results.
     */
    private void appendUriAndPlay(List<Uri> sources, String url) {
        sources.add(Uri.parse(url));
        try {
            playUris(sources);
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as queueUriAndPlay, used for VOD extract results.
     */
    private void addSourceAndPlay(List<Uri> sources, String url) {
        sources.add(Uri.parse(url));
        try {
            playUris(sources);
        } catch (Exception e) {
        }
    }

    /**
     * The record URL is played as given, without decryptResponse.
     */
    @SuppressLint("CheckResult")
    public void playRecord(Record media) {
        List<Uri> sources = new ArrayList<>();
        sources.add(Uri.parse(media.getUrl()));
        playUris(sources);
    }

    /**
     * YOUTUBE links release the player and go through extraction. NORMAL links play as stored,
     * without decryption. Any other link type plays nothing.
     */
    @SuppressLint("CheckResult")
    public void playEntertainment(Entertainment entertainment) {
        List<Uri> sources = new ArrayList<>();
        switch (entertainment.getLinkType()) {
            case YOUTUBE:
                playYoutubeLink(entertainment.getLinktube());
                break;
            case NORMAL:
                sources.add(Uri.parse(entertainment.getLink()));
                playUris(sources);
                break;
            default:
                break;
        }
    }

    /**
     * Extraction callback for episodes. It plays the extracted URL through playUris, reusing the
     * current player when there is one.
     */
    private void playEpisodeLink(String link) {
        List<Uri> sources = new ArrayList<>();
        sources.add(Uri.parse(link));
        playUris(sources);
    }

    /**
     * Tries a non-empty YouTube id first, then a pId for server extraction with type letter "s",
     * then the decrypted stored link.
     */
    public void playEpisode(Episode episode) {
        String linktube = episode.getLinktube();

        // Unlike playYoutubeLink, this path does not release the player first, so playUris keeps
        // the live player and only swaps its source.
        if (!linktube.equals("")) {
            extractAndPlay(linktube, this::playEpisodeLink);
        } else {


            String pId = episode.getPId();
            List<Uri> sources = new ArrayList<>();
            if (pId != null && !pId.isEmpty()) {
                ((BaseActivity) activity).requestManager.postExtractRequest(pId, "s", s -> {
                    appendUriAndPlay(sources, s);
                });

            } else {
                String link = episode.getLink();

                link = RequestManager.decryptResponse(link, 2);
                sources.add(Uri.parse(link));
                try {
                    playUris(sources);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A YOUTUBE link goes through extraction and then playUris. Any other link type is decrypted
     * with key 2 and played.
     */
    @SuppressLint("CheckResult")
    public void playMusic(Music media) {

        if (media.getLinkType() == PlayerMode.YOUTUBE) {
            extractAndPlay(media.getLinkTube(), this::playMusicLink);
        } else {
            List<Uri> sources = new ArrayList<>();
            sources.add(Uri.parse(RequestManager.decryptResponse(media.getLink(), 2)));
            playUris(sources);
        }
    }

    /**
     * Extraction callback for music, played through playUris.
     */
    private void playMusicLink(String link) {
        List<Uri> sources = new ArrayList<>();
        sources.add(Uri.parse(link));
        playUris(sources);
    }

    /**
     * The stored link is always decrypted with key 2 before playing.
     */
    @SuppressLint("CheckResult")
    public void playRadio(Radio media) {
        List<Uri> sources = new ArrayList<>();
        sources.add(Uri.parse(RequestManager.decryptResponse(media.getLink(), 2)));
        playUris(sources);
    }

    /**
     * Only YouTube trailers play here. With isTrailer false, or any other trailer type, nothing
     * starts, though play() still returns true.
     */
    @SuppressLint("CheckResult")
    public void playSeries(SeriesInfo seriesInfo, boolean isTrailer) {
        Log.d("Extract", seriesInfo.getTrailerLink());
        if (isTrailer) {
            switch (seriesInfo.getTrailerLinkType()) {
                case YOUTUBE:
                    playYoutubeLink(seriesInfo.getTrailerLink());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A trailer plays only when its type is YOUTUBE, and it goes through playYoutubeLink, which
     * releases the player first.
     */
    @SuppressLint("CheckResult")
    public void playVod(VodInfo vodDetail, boolean isTrailer) {
        if (isTrailer) {
            switch (vodDetail.getTrailerLinkType()) {
                case YOUTUBE:
                    playYoutubeLink(vodDetail.getTrailerLink());
                    break;
                default:
                    break;
            }

        } else {
            // For the main video the order is a non-empty YouTube id, then a pId for server
            // extraction with type letter "v", then the decrypted stored link.
            String linktube = vodDetail.getVideotube();
            if (!linktube.equals("")) {
                extractAndPlay(linktube, this::playVodLink);
            } else {
                String pId = vodDetail.getPId();

                List<Uri> sources = new ArrayList<>();

                if (pId != null && !pId.isEmpty()) {
                    Log.d("tigYE","start");
                    ((BaseActivity) activity).requestManager.postExtractRequest(pId, "v", s -> {
                        addSourceAndPlay(sources, s);

                    });

                } else {
                    String link = vodDetail.getVideoLink();
                    link = RequestManager.decryptResponse(link, 2);
                    sources.add(Uri.parse(link));
                    try {
                        playUris(sources);
                    } catch (Exception e) {
                    }
                }


            }
        }

        System.out.println("vodDetail.getVideoLink:" + vodDetail.getVideoLink());

    }

    /**
     * Extraction callback for VOD, played through playUris.
     */
    private void playVodLink(String link) {
        List<Uri> sources = new ArrayList<>();
        sources.add(Uri.parse(link));
        playUris(sources);
    }

    /**
     * Always builds a fresh player, since an existing one is released first and player is null
     * before needNewPlayer is computed. s is the buffer in seconds needed before playback starts
     * and after a stall.
     */
    @SuppressLint("CheckResult")
    public void playWithBuffer(List<Uri> sources, int s) {
        if (player != null) {
            releasePlayer();
        }

        // The launching intent's prefer_extension_decoders extra is read below.
        Intent intent = activity.getIntent();

        boolean needNewPlayer = player == null;


        if (needNewPlayer) {
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(2, false));
            mediaFactories = new MediaFactories(trackSelector, videoTrackSelectionFactory);
            currentTracks = null;
            eventListener = new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Log.i("tig", "timeline==" + timeline);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

                    Log.i("tig", "onTracksChanged==");

                }

                @Override
                public void onPlayerError(ExoPlaybackException b) {
                    Log.i("tig", "ExoPlaybackException==" + hasError);
                    if (!hasError) {
                        // On error, fall back to the next stream type and retry
                        switch (contentType) {
                            // Each error moves contentType one step along 0, 2, 3, 1 and back to
                            // 0 (4 plays as 3), so after four failures every type was tried and
                            // the link is given up. restartPlayback does nothing once player is
                            // null.
                            case 0:
                                contentType = 2;
                                break;
                            case 1:
                                contentType = 0;
                                break;
                            case 2:
                                contentType = 3;
                                break;
                            case 3:
                            case 4:
                                contentType = 1;
                                break;
                        }

                        // set until the replay has built its source, so the same failure is
                        // not counted twice
                        hasError = ++retries < 4;
                        if (hasError) restartPlayback();
                    }

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Log.i("tig", "onPlaybackParametersChanged==" + playbackParameters);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    System.out.println("alex playbackState: " + playbackState);
                    System.out.println("alex playWhenReady: " + playWhenReady);

                    Log.i("tig", "playWhenReady==" + playWhenReady);
                    if (playbackState == Player.STATE_ENDED) {
                        Log.d("EXOEND2", "End");
                        if (endListener != null) {
                            endListener.run();
                        }

                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Log.i("tig", "onRepeatModeChanged==");
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Log.i("tig", "onPositionDiscontinuity==" + reason);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Log.i("tig", "onLoadingChanged==");
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Log.i("tig", "onShuffleModeEnabledChanged==");
                }

                @Override
                public void onSeekProcessed() {
                    Log.i("tig", "onSeekProcessed==" + player.getContentPosition());

                }
            };
            eventLogger = new EventLogger(trackSelector, eventListener);

            // Extension decoders stay off unless the application reports extensions; then the
            // intent extra prefer_extension_decoders picks PREFER over ON.
            int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            if (((IptvApplication) activity.getApplication()).hasExtensions()) {
                extensionRendererMode = intent.getBooleanExtra("prefer_extension_decoders", false)
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
            }
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity, extensionRendererMode);

            // Example: s = 8 gives 8000 ms as the minimum buffer, the buffer needed to start and
            // the buffer needed to resume after a stall. The maximum is Integer.MAX_VALUE, and
            // time thresholds take priority over size.
            int ms = s * 1000;
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(new com.google.android.exoplayer2.upstream.DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                    .setBufferDurationsMs(ms, Integer.MAX_VALUE, ms, ms).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).build();

            Log.d("testPlayer", " " + (player == null));
            // The shared bandwidthMeter also feeds this player's track selection.
            player = new SimpleExoPlayer.Builder(activity, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
            // The progress loop reads the player on its own thread, which this ExoPlayer
            // refuses by default; the refusal made the loop spin without reporting.
            ((SimpleExoPlayer) player).setThrowsWhenUsingWrongThread(false);
            // Runs on its own thread while the player exists, playing is true and this runnable is
            // still current. When the buffered whole seconds have not changed it checks again
            // after 2 s; after a report it waits 3 s.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    long prevTotal = 0;
                    while (player != null && playing && progressRunnable == this) {

                        try {
                            long p = player.getCurrentPosition();
                            p /= 1000;
                            long t = player.getTotalBufferedDuration();
                            t /= 1000;

                            if (prevTotal == t) {
                                Thread.sleep(2000);
                                continue;
                            }
                            prevTotal = t;

                            long x = player.getBufferedPosition();
                            x /= 1000;
                            // Percent of the target buffer. t = 4 buffered seconds with s = 8
                            // gives 50, and t = 10 gives 125, which is clamped to 100.
                            int per = (int) (t * 1f / s * 100);
                            if (per > 100) {
                                per = 100;
                            } else if (per < 0) {
                                per = 0;
                            }
                            if (updateListener != null) {
                                int finalPer = per;
                                // UpdateListener is always called on the UI thread.
                                activity.runOnUiThread(() -> {
                                    notifyProgress(finalPer);
                                });

                            }
                            Log.d("Loadingg", "p : " + p + " t : " + t + "  " + x + "   " + per + "%");
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }
                    }
                }


                private void notifyProgress(int per) {
                    updateListener.onUpdate(per);
                }
            };
            // Starts the loop before setPlaying(true) further down; the loop exits as soon as it
            // finds playing false.
            new Thread(progressRunnable).start();
            player.addListener(eventLogger);
            if (externalListener != null) {
                Log.d("ExoEvent", "Set");
                player.addListener(externalListener);
            }


            // With playWhenReady true, playback begins as soon as the prepared source is ready.
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
        }

        intent.getAction();
        // Each Uri gets its own source from createMediaSource. With more than one,
        // ConcatenatingMediaSource plays them in sequence.
        MediaSource[] mediaSources = new MediaSource[sources.size()];
        String extension = overrideExtension;
        for (int i = 0; i < sources.size(); i++) {
            Uri uri = sources.get(i);
            mediaSources[i] = createMediaSource(uri, extension);
        }
        MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                : new com.google.android.exoplayer2.source.ConcatenatingMediaSource(mediaSources);


        com.google.android.exoplayer2.source.MergingMediaSource subsMediaSource = null;


        // With a subtitle, the main source and the subtitle source are merged so both play
        // together.
        if (subtitle != null) {
            Format.createTextSampleFormat(((VodInfo) media).getId(), "application/x-mp4-vtt", C.SELECTION_FLAG_AUTOSELECT, subtitle.getLanguage());

            MediaSource subtitleMediaSource = createSubtitleSourceFor(subtitle);
            subsMediaSource = new com.google.android.exoplayer2.source.MergingMediaSource(mediaSource, subtitleMediaSource);
        }

        // resumeWindow starts at 0, so unless it is -1 the player seeks to the saved window and
        // position before prepare.
        boolean haveResumePosition = resumeWindow != -1;
        Log.i("tig", "resumeWindow==" + resumeWindow + "==resumePosition==" + resumePosition);
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }

        if (subtitle != null) {
            // resetPosition is false when a resume target exists, so prepare keeps the seek made
            // just above.
            player.prepare(subsMediaSource, !haveResumePosition, false);
        } else {
            player.prepare(mediaSource, !haveResumePosition, false);
        }

        Log.i("tig", "resumeWindow==" + resumeWindow + "==resumePosition==" + resumePosition);


        // Sets the flag that the blocking loop and togglePlayPause read.
        setPlaying(true);
        nextButton = playerView.findViewById(R.id.custom_exo_next);
        previousButton = playerView.findViewById(R.id.custom_exo_prev);
        initialized = false;


        // ButtonHandler sees the click first, then controlListener asks for the next item. The
        // bitrate handler reuses this through performClick at playback end.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonHandler.getInstance(activity).onClick(view, tag);
                if (controlListener != null) {
                    controlListener.onNextRequested();
                }
            }
        });

        // Previous works like next but calls onPrevRequested.
        previousButton.setOnClickListener(view -> onControlClicked(view));


        // Starts the range check now. Unlike playUris, this player's event listener does not
        // restart it on STATE_READY.
        startBlockingMonitor(true);
        startBitrateMonitor(player);
        Log.i("tig", "isPlaying=======" + isPlaying() + "===Total======" + player.getPlaybackState());


    }

    /**
     * Builds an application/x-subrip format in the subtitle's language and loads its link as one
     * sample.
     */
    private MediaSource createSubtitleSourceFor(Subtitle subtitle) {
        Format textFormat = Format.createTextSampleFormat(subtitle.getId(), "application/x-subrip", -1, subtitle.getLanguage());
        return createSubtitleSource(Uri.parse(subtitle.getLink()), textFormat);
    }

    /**
     * Same steps as onPrevClicked, used by the buttons playWithBuffer wires.
     */
    private void onControlClicked(View view) {
        ButtonHandler.getInstance(activity).onClick(view, tag);
        if (controlListener != null) {
            controlListener.onPrevRequested();
        }
    }


    /**
     * new Handler() binds to the calling thread's Looper and throws on a thread without one; the
     * catch logs that. Each call stops the previous NetworkSpeedMonitor and starts another.
     */
    @SuppressLint("HandlerLeak")
    private void startBitrateMonitor(ExoPlayer player) {
        try {
            bitrateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages with what == 1 carry the speed value, whose text up to the first
                    // '.' is parsed as an int.
                    if (msg.what == 1) {
                        Integer.parseInt(String.valueOf(msg.obj).substring(0, String.valueOf(msg.obj).indexOf(".")));
                        // This is the same STATE_ENDED that makes the event listener run
                        // endListener. Here it stops the monitor and clicks next, but only after
                        // playWithBuffer or playUris has looked up nextButton.
                        if (player.getPlaybackState() == Player.STATE_ENDED) {
                            if (loadingFragment != null) {
                                if (nextButton != null) {
                                    bitrateMonitor.stop();
                                    nextButton.performClick();

                                }
                            }
                        }
                        // The listener gets the value's full text with "kb/s" appended, so 512.4
                        // becomes "512.4kb/s".
                        if (bitrateListener != null) {
                            bitrateListener.onBitrate(msg.obj + "kb/s");
                            Log.d("KBB", msg.obj + "");
                        }
                    }
                    super.handleMessage(msg);
                }
            };
            // The previous monitor is stopped before its replacement starts, so this controller
            // runs one at a time.
            if (bitrateMonitor != null) bitrateMonitor.stop();
            bitrateMonitor = new NetworkSpeedMonitor(activity, bitrateHandler, 12580);
            bitrateMonitor.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports the playing flag, not the player's state. playUris, playWithBuffer and resume set
     * it; releasePlayer and pause clear it.
     */
    public boolean isPlaying() {
        return playing;
    }

    private boolean playing;

    /**
     * Clearing it ends the blocking loop and the playWithBuffer progress loop at their next check.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public Object getMedia() {
        return media;
    }

    /**
     * Reuses the current player when there is one and only replaces its source; otherwise builds
     * one with the default load control, listeners and a progress thread. It then prepares the
     * source at the resume point, styles subtitles from AppSettings, looks up the controller views
     * and restarts the blocking and speed monitors.
     */
    @SuppressLint("CheckResult")
    public void playUris(List<Uri> sources) {

        Intent intent = activity.getIntent();

        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(2, false));
            mediaFactories = new MediaFactories(trackSelector, videoTrackSelectionFactory);
            currentTracks = null;
            eventListener = new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Log.i("tig", "timeline==" + timeline);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

                    Log.i("tig", "onTracksChanged==");

                }

                @Override
                public void onPlayerError(ExoPlaybackException b) {
                    Log.i("tig", "ExoPlaybackException==" + hasError);
                    if (!hasError) {
                        // On error, fall back to the next stream type and retry
                        switch (contentType) {
                            case 0:
                                contentType = 2;
                                break;
                            case 1:
                                contentType = 0;
                                break;
                            case 2:
                                contentType = 3;
                                break;
                            case 3:
                            case 4:
                                contentType = 1;
                                break;
                        }

                        // Example: an .m3u8 link starts at type 2. Failures move it to 3, 1 and 0
                        // with retries 1, 2 and 3, each replayed; the fourth failure leaves
                        // retries at 4 and hasError false, so nothing replays until a new link
                        // resets retries.
                        hasError = ++retries < 4;
                        if (hasError) restartPlayback();
                    }

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Log.i("tig", "onPlaybackParametersChanged==" + playbackParameters);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    System.out.println("alex playbackState: " + playbackState);
                    System.out.println("alex playWhenReady: " + playWhenReady);

                    Log.i("tig", "playWhenReady==" + playWhenReady);
                    // Each time playback becomes ready the blocking loop starts again if it is not
                    // running, since it exits whenever playing was cleared.
                    if (playbackState == Player.STATE_READY) {
                        startBlockingMonitor(true);
                    } else if (playbackState == Player.STATE_ENDED) {
                        Log.d("EXOEND1", "End");
                        if (endListener != null) {
                            endListener.run();
                        }

                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Log.i("tig", "onRepeatModeChanged==");
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Log.i("tig", "onPositionDiscontinuity==" + reason);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Log.i("tig", "onLoadingChanged==");
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Log.i("tig", "onShuffleModeEnabledChanged==");
                }

                @Override
                public void onSeekProcessed() {
                    Log.i("tig", "onSeekProcessed==" + player.getContentPosition());

                }
            };
            eventLogger = new EventLogger(trackSelector, eventListener);

            int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            if (((IptvApplication) activity.getApplication()).hasExtensions()) {
                extensionRendererMode = intent.getBooleanExtra("prefer_extension_decoders", false)
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
            }
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity, extensionRendererMode);

            DefaultLoadControl loadControl = new DefaultLoadControl();

            Log.d("testPlayer", " " + (player == null));
            player = new SimpleExoPlayer.Builder(activity, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
            // The progress loop reads the player on its own thread, which this ExoPlayer
            // refuses by default; the refusal made the loop spin without reporting.
            ((SimpleExoPlayer) player).setThrowsWhenUsingWrongThread(false);
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Stops when player is nulled or a newer runnable replaces it. Unlike
                    // playWithBuffer's loop it does not check playing, and it reports every 3 s
                    // with the percent clamped to 0..100.
                    while (player != null && progressRunnable == this) {

                        try {
                            long p = player.getCurrentPosition();
                            p /= 1000;
                            long t = player.getTotalBufferedDuration();
                            long x = player.getBufferedPosition();
                            int per = (int) (t * 1f / (t - p) * 100);
                            if (per > 100) {
                                per = 100;
                            } else if (per < 0) {
                                per = 0;
                            }
                            // UpdateListener is always called on the UI thread.
                            if (updateListener != null) {
                                int finalPer = per;
                                activity.runOnUiThread(() -> {
                                    notifyProgress(finalPer);
                                });

                            }
                            Log.d("Loadingg", "p : " + p + " t : " + t + "  " + x + "   " + per + "%");
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }
                    }
                }


                private void notifyProgress(int per) {
                    updateListener.onUpdate(per);
                }
            };
            new Thread(progressRunnable).start();
            player.addListener(eventLogger);
            // Channels play without externalListener on a newly built player.
            if (externalListener != null && !(media instanceof Channel)) {
                player.addListener(externalListener);

            }
            if (externalListener != null && media instanceof Channel) {

            }

            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
        }

        intent.getAction();
        MediaSource[] mediaSources = new MediaSource[sources.size()];
        String extension = overrideExtension;
        for (int i = 0; i < sources.size(); i++) {
            Uri uri = sources.get(i);
            mediaSources[i] = createMediaSource(uri, extension);
        }
        MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                : new com.google.android.exoplayer2.source.ConcatenatingMediaSource(mediaSources);


        Log.i("tig", " == " + (subtitle == null));
        Subtitle currentSubtitle = subtitle;
        com.google.android.exoplayer2.source.MergingMediaSource subsMediaSource;

        if (currentSubtitle != null) {
            MediaSource subtitleMediaSource = createSubtitleSourceFor(currentSubtitle);
            createProgressiveSource("http://edge.mixlr.com/channel/demo");

            subsMediaSource = new com.google.android.exoplayer2.source.MergingMediaSource(mediaSource, subtitleMediaSource);
        } else {
            createProgressiveSource("http://edge.mixlr.com/channel/demo");
            // Without a subtitle the source is still wrapped in a one-child MergingMediaSource, so
            // prepare below always receives a merging source.
            subsMediaSource = new com.google.android.exoplayer2.source.MergingMediaSource(mediaSource);
        }
        boolean haveResumePosition = resumeWindow != -1;
        Log.i("tig", "resumeWindow==" + resumeWindow + "==resumePosition==" + resumePosition);
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }
        // resetPosition is false when a resume target exists, keeping the seek made just above.
        player.prepare(subsMediaSource, !haveResumePosition, false);


        // Text and background colors come from AppSettings, with a transparent window, no edge and
        // white edge color. They are applied again on every call.
        com.google.android.exoplayer2.ui.CaptionStyleCompat captionStyle = new com.google.android.exoplayer2.ui.CaptionStyleCompat(AppSettings.getTranslateColor(activity),
                AppSettings.getTranslateBackgroundColor(activity), Color.TRANSPARENT, com.google.android.exoplayer2.ui.CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null);
        playerView.getSubtitleView().setStyle(captionStyle);

        // The text size from AppSettings is applied in sp, fixed regardless of the view's size.
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getTranslateSize(activity));

        // These views are looked up again on every call. volumeBar, infoText, timeBar and the
        // play, pause, fast-forward and rewind buttons are only assigned here, so setVolume,
        // seekTo and the control methods need one playUris first.
        nextButton = playerView.findViewById(R.id.custom_exo_next);
        previousButton = playerView.findViewById(R.id.custom_exo_prev);
        volumeBar = playerView.findViewById(R.id.custom_exo_seek_bar);
        infoText = playerView.findViewById(R.id.custom_exo_info);
        timeBar = playerView.findViewById(R.id.exo_progress);
        initialized = false;

        // ButtonHandler sees the click first, then controlListener asks for the next item.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonHandler.getInstance(activity).onClick(view, tag);
                if (controlListener != null) {
                    controlListener.onNextRequested();
                }
            }
        });

        previousButton.setOnClickListener(view -> onPrevClicked(view));

        Log.i("tig", "resumeWindow==" + resumeWindow + "==resumePosition==" + resumePosition);
        setPlaying(true);
        playButton = playerView.findViewById(R.id.exo_play);
        pauseButton = playerView.findViewById(R.id.exo_pause);
        fastForwardButton = playerView.findViewById(R.id.exo_ffwd);
        rewindButton = playerView.findViewById(R.id.exo_rew);

        // Clicks and scrubbing on the time bar are only logged; seeking by scrubbing is left to
        // the PlayerView.
        timeBar.setOnClickListener(view -> onTimeBarClicked(view));
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                Log.d("TimeLis", "onScrubStart : " + position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                Log.d("TimeLis", "onScrubStop : " + position);
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                Log.d("TimeLis", "onScrubMove : " + position);
            }
        });

        startBlockingMonitor(true);
        startBitrateMonitor(player);
        Log.i("tig", "isPlaying=======" + isPlaying() + "===Total======" + player.getPlaybackState());


    }

    /**
     * Read by play() at its next call.
     */
    public void setShowTrailer(boolean showTrailer) {
        this.showTrailer = showTrailer;
    }

    private static void onTimeBarClicked(View view) {
        Log.d("TimeLis", "click");
    }


    /**
     * ButtonHandler sees the click first, then controlListener asks for the previous item.
     */
    private void onPrevClicked(View view) {
        ButtonHandler.getInstance(activity).onClick(view, tag);
        if (controlListener != null) {
            controlListener.onPrevRequested();
        }
    }


    /**
     * Runs on the UI thread for runBlockingLoop and writes into its one-element arrays. The
     * position is truncated to whole seconds, so 33900 ms gives 33.
     */
    private void readPlaybackPosition(int[] state, int[] position) {
        // a player released since the read was queued counts as idle at 0
        state[0] = player != null ? player.getPlaybackState() : Player.STATE_IDLE;
        position[0] = player != null ? (int) (player.getCurrentPosition() / 1000) : 0;
    }


    /**
     * With no ranges it returns before touching blockingEnabled, so an earlier value stays in
     * effect. A blockingThread still running prevents a second loop. That matters because this runs
     * at the end of playUris and again whenever the listener sees Player.STATE_READY.
     */
    private void startBlockingMonitor(boolean isPlaying) {
        Log.d("TimeLi", "Start " + isPlaying + " " + (blockedRanges == null) + "  " + isActive());
        if (blockedRanges == null || blockedRanges.isEmpty()) {
            return;
        }
        blockingEnabled = isPlaying;
        // With false the loop sees blockingEnabled cleared and exits, and dropping the reference
        // lets the next true start a new thread.
        if (!blockingEnabled) {
            blockingThread = null;
        }
        if (blockingEnabled) {
            if (blockingThread == null || !blockingThread.isAlive()) {
                blockingThread = new Thread(this::runBlockingLoop);
                blockingThread.start();
            }
        }
    }

    /**
     * Runs on the UI thread. It seeks one second past the range end and shows a long TastyToast
     * with the seconds skipped, counted from the sampled position: range (30, 45) sampled at 33
     * seeks to 46000 ms and shows 12.
     */
    private void showBlockedToast(Point p, int[] time) {
        seekTo((p.y + 1) * 1000);
        int secs = p.y - time[0];

        com.sdsmdg.tastytoast.TastyToast.makeText(activity, "نعتذر عن تقديم الفيديو لمدة " + secs + " ثانية",
                com.sdsmdg.tastytoast.TastyToast.LENGTH_LONG, com.sdsmdg.tastytoast.TastyToast.INFO);

    }

    private Thread blockingThread;

    /**
     * Runs on blockingThread until blockingEnabled or playing is cleared. Each pass reads state
     * and position on the UI thread, checks the ranges and then sleeps 1 s.
     */
    private void runBlockingLoop() {
        while (blockingEnabled && isActive()) {
            // -1 marks a value not yet written. readPlaybackPosition never writes -1, using
            // STATE_IDLE and 0 when player is null, so the wait below ends once the UI thread runs
            // the read.
            int[] state = {-1};
            int[] time = {-1};
            activity.runOnUiThread(() -> {
                readPlaybackPosition(state, time);
            });
            // Wait until the UI thread has filled in state and position
            while (true) {
                if (state[0] != -1 && time[0] != -1) {
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
            }

            // Ranges are enforced only while state[0] is STATE_READY. Any other state polls again
            // after 900 ms without seeking.
            if (state[0] != Player.STATE_READY) {
                try {
                    Thread.sleep(900);
                } catch (InterruptedException ignored) {
                }
                continue;
            }
            Log.d("TimeLi", "Time " + time[0] + " " + state[0]);
            // A position equal to either end counts as inside. When ranges overlap, each match
            // posts its own seek and the last one posted decides the position.
            for (Point p : blockedRanges) {
                if (time[0] < p.x || time[0] > p.y) {
                    continue;
                }
                activity.runOnUiThread(() -> {
                    showBlockedToast(p, time);
                });
                Log.d("TimeLiB", "Blocking " + p);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }

    }

    /**
     * vol is a 0..1 gain. 0.35 is applied to the player, saved through AppSettings.setAudioExo,
     * and shown as 35 on volumeBar and "35%" on infoText. Any exception ends the method, so a null
     * player leaves nothing saved.
     */
    public void setVolume(float vol) {
        try {
            player.getAudioComponent().setVolume(vol);
            AppSettings.setAudioExo(activity, vol);
            Log.d("AudioT", vol + "");
            // The bar and the label use the percent, while the player and the saved setting keep
            // the 0..1 value.
            vol *= 100;
            volumeBar.setProgress((int) vol);
            infoText.setText("" + (int) vol + "%");
        } catch (Exception ignored){
        }

    }

    /**
     * Negative targets clamp to 0, and targets past player.getDuration() become player.getDuration() + 1. Exceptions
     * are swallowed: with a null player nothing happens, and with infoText still null the seek has
     * already run.
     */
    public void seekTo(long val) {
        if (val < 0) {
            val = 0;
        }
        try {
            if (val > player.getDuration()) {
                val = player.getDuration() + 1;
            }
            Log.d("ExoEvent", "position " + val);
            player.seekTo(val);
            // infoText shows whole seconds, so 45500 ms gives "45".
            infoText.setText("" + (val / 1000));
        } catch (Exception ignored){
        }

    }

    /**
     * Only players built after this call receive the listener.
     */
    public void setExternalListener(Player.EventListener listener) {
        externalListener = listener;
    }

    public void setControlListener(ControlListener listener) {
        controlListener = listener;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Sources built before this call keep the old factory; the next createMediaSource uses the new
     * one.
     */
    public void setTransferListener(TransferListener l) {
        this.transferListener = l;
        dataSourceFactory = createBandwidthDataSource(true);
    }

    /**
     * Returns false only when no media is set. Otherwise it sets playerStarted and returns it,
     * even when the chosen method starts playback later or not at all. Media of a class not listed
     * below plays nothing.
     */
    @SuppressLint("CheckResult")
    public boolean play() {


        if (media == null) {
            return false;
        }
        playerStarted = true;
        Log.d("testPlay", "2 " + playerStarted + " " + media);
        if (media instanceof Channel) {
            playChannel((Channel) media);
        } else if (media instanceof VodInfo) {
            playVod((VodInfo) media, showTrailer);
        } else if (media instanceof SeriesInfo) {
            playSeries((SeriesInfo) media, showTrailer);
        } else if (media instanceof Episode) {
            playEpisode((Episode) media);

        } else if (media instanceof Music) {
            playMusic((Music) media);

        } else if (media instanceof Radio) {
            playRadio((Radio) media);
        } else if (media instanceof Entertainment) {
            playEntertainment((Entertainment) media);

        } else if (media instanceof Record) {
            playRecord((Record) media);
        }


        return playerStarted;
    }


    /**
     * Records the start time, then resolves the link asynchronously; the listener gets the chosen
     * stream URL.
     */
    private void extractAndPlay(String link, ExtractListener listener) {

        extractStartTime = new Date().getTime();
        Log.d("tigYEX", "link : " + link);

        resolveYoutubeStream(link, listener);

    }

    /**
     * The extractor works asynchronously and passes the streams found, keyed by itag, to
     * onExtractionComplete. With files null nothing plays.
     */
    private void resolveYoutubeStream(String link, ExtractListener listener) {
        new at.huber.youtubeExtractor.YouTubeExtractor(activity) {
            // Re-runs the extraction when the extracted stream URL does not answer with 200
            private void checkStream(String streamUrl, String videoId, ExtractListener extractListener) {
                int reachable = 0;
                try {
                    Log.d("tigYEX", "start connect ");
                    // Runs on its own thread, since Android refuses network I/O on the main
                    // thread. Any code but 200, or an IOException, starts a new extraction whose
                    // listener call replays with the new URL.
                    HttpURLConnection connection = (HttpURLConnection) new URL(streamUrl).openConnection();
                    connection.connect();
                    Log.d("tigYEX",
                            "succ connect : " + connection.getResponseCode() + " : " + connection.getResponseMessage());
                    if (connection.getResponseCode() == 200) {
                        reachable = 1;
                    }
                } catch (IOException e) {
                    Log.d("tigYEX", "fail connect ");
                }
                if (reachable == 0) {
                    extractAndPlay(videoId, extractListener);
                }
            }

            @Override
            protected void onExtractionComplete(SparseArray<at.huber.youtubeExtractor.YtFile> files, at.huber.youtubeExtractor.VideoMeta meta) {
                extractStartTime = new Date().getTime() - extractStartTime;
                Log.d("tigYEX", "Check : " + (files != null) + "  " + extractStartTime);
                if (files != null) {
                    for (int i = 0; i < files.size(); i++) {}
                    // Preferred stream itags, in order
                    int[] itags = {18, 22, 140, 136, 135, 134, 137, 133};
                    at.huber.youtubeExtractor.YtFile file = null;
                    // The first itag of the array present in files wins. If none is present, the
                    // first entry of files is taken, and with no entries nothing plays.
                    for (int itag : itags) {
                        file = files.get(itag);
                        if (file != null) {
                            Log.d("tigYEX", "Select 1  : " + itag + " format : " + file.getFormat() + " : q : ");
                            break;
                        }
                    }
                    if (file == null && files.size() > 0) {
                        file = files.valueAt(0);
                        Log.d("tigYEX", "Select 2  : 0 " + file);
                    }
                    if (file == null) {
                        Log.d("tigYEX", "Select 3  : null ");
                        return;
                    }
                    String url = file.getUrl();
                    // The URL is played first and probed afterwards in the background, so an
                    // unreachable URL is replaced only after the probe fails.
                    if (listener != null) {
                        listener.onExtract(url);
                        new Thread(() -> checkStream(url, link, listener)).start();
                    }
                }
            }
        }.extract("https://www.youtube.com/watch?v=" + link, true, true);
    }

    /**
     * Releases the current player before extraction, so onExtractedLink's playWithBuffer starts
     * from scratch. t[0] times the whole path until the link arrives, and t[1] times the release
     * alone.
     */
    private void playYoutubeLink(String link) {
        Log.d("tigYEX", "Start");
        long[] t = {System.currentTimeMillis(), System.currentTimeMillis()};

        releasePlayer();

        t[1] = System.currentTimeMillis() - t[1];
        Log.d("tigYEXT", t[1] + "  " + link);
        extractAndPlay(link, nlink -> {
            onExtractedLink(t, nlink);
        });
    }

    /**
     * Plays the extracted link with an 8-second start buffer and logs the time since
     * playYoutubeLink began.
     */
    private void onExtractedLink(long[] t, String nlink) {
        t[0] = System.currentTimeMillis() - t[0];
        Log.d("tigYEXT", "" + t[0]);
        Log.d("tigYEX", "E : " + nlink);
        List<Uri> sources = new ArrayList<>();
        sources.add(Uri.parse(nlink));
        playWithBuffer(sources, 8);

        Log.d("tigYEX", "End");
    }


    /**
     * lastPosition, lastWindowIndex and playWhenReady are read before release() and the null assignment.
     * Nulling player ends the progress loops and makes the next playUris build a new player.
     * setPlaying(false) also ends the blocking loop; the speed monitor stops with the player.
     */
    public void releasePlayer() {
        if (player != null) {
            // The position, window and playWhenReady are still readable after stop(), which is why
            // they are read between stop() and release().
            player.stop();
            lastPosition = player.getCurrentPosition();
            lastWindowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            Log.i("tig", lastPosition + "===" + lastWindowIndex + "=====" + playWhenReady);
            player.removeListener(eventLogger);

            player.release();
            player = null;
            setPlaying(false);
            if (bitrateMonitor != null) bitrateMonitor.stop();
        }
    }


    /**
     * Used by onPlayerError. Because play() dispatches on media again, the whole lookup reruns,
     * including server or YouTube extraction, before createMediaSource sees hasError and keeps the
     * stepped type.
     */
    public void restartPlayback() {
        if (player != null) {
            releasePlayer();
            play();
        }
    }

    /**
     * Pauses through the controller's own pause button, so nothing happens to playback or the
     * playing flag while the controller is hidden; the controller is hidden afterwards in every
     * case.
     */
    public void pause() {
        if (controllerVisibility == View.VISIBLE) {
            pauseButton.performClick();
            setPlaying(false);
        }
        hideController();
    }

    /**
     * Like pause, it only clicks play and sets the playing flag while the controller is visible.
     */
    public void resume() {
        // The position is saved before resuming, so the next playUris or playWithBuffer seeks back
        // to it. A released player has none to save.
        if (player != null) saveResumePosition();
        if (controllerVisibility == View.VISIBLE) {
            playButton.performClick();
            setPlaying(true);
        }
        hideController();
    }

    public boolean isActive() {
        return isPlaying();
    }

    /**
     * Chooses by the playing flag, so after a pause that found the controller hidden the flag is
     * still true and the next toggle tries to pause again.
     */
    public void togglePlayPause() {
        if (isActive()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Clicks the controller's rewind button only while the controller is visible, then hides the
     * controller.
     */
    public void rewind() {
        if (controllerVisibility == View.VISIBLE) {
            rewindButton.performClick();
        }
        hideController();
    }

    /**
     * Clicks the controller's fast-forward button only while the controller is visible, then hides
     * the controller.
     */
    public void fastForward() {
        if (controllerVisibility == View.VISIBLE) {
            fastForwardButton.performClick();
        }
        hideController();
    }

    //saving control behaviour
    boolean playWhenReady;
    /**
     * Written by releasePlayer from the player being released; the seek before prepare uses
     * resumeWindow and resumePosition instead.
     */
    int lastWindowIndex;
    long lastPosition;

    /**
     * Needs a live player. A negative content position is stored as 0.
     */
    private void saveResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = Math.max(0, player.getContentPosition());
        Log.i("tig", resumeWindow + "===" + resumePosition);
    }

    public void onStart() {

    }

    public void hideController() {
        playerView.hideController();
    }

    /**
     * play() and restartPlayback read this, so set it before calling either.
     */
    public void setMedia(Object media) {
        this.media = media;
    }

    /**
     * Runs on the player's event thread when the player reports STATE_ENDED.
     */
    public void setEndListener(Runnable endListener) {
        this.endListener = endListener;
    }

    /**
     * The list is kept, not copied, and is read from the blocking loop thread. Set it before
     * playback so the first start of the blocking monitor finds it.
     */
    public void setBlockedRanges(List<Point> blockPointsList) {
        this.blockedRanges = blockPointsList;
    }

}
