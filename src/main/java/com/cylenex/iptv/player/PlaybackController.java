/*
 * Drives a BetterVideoPlayer for the app's content types. Each play method turns a model's link
 * into Uri objects, usually after passing it through RequestManager.decryptResponse, and hands
 * them to playUris. playUris sends .srt entries to captions and everything else to the video
 * source, then starts playback automatically. Callers can queue playback by setting a subtitle, a
 * pending item and trailer flags with the setters, then calling playPendingItem, which picks the
 * play method from the item's runtime type.
 */
package com.cylenex.iptv.player;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.subtitle.CaptionsView;
import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.api.RequestManager;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.entertainment.Entertainment;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.models.seriesinfo.SeriesInfo;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.cylenex.iptv.models.vodinfo.VodInfo;

import java.util.ArrayList;
import java.util.List;

public class PlaybackController {

    public BetterVideoPlayer player;
    /**
     * Only playVod and playSeries add this, ahead of the video. It is kept between calls, so it
     * applies to later VOD or series plays until it is replaced.
     */
    private Subtitle subtitle;
    /**
     * May hold any object. playPendingItem acts only on the seven model types it checks and
     * ignores anything else, including null.
     */
    private Object pendingItem;
    /**
     * This flag and the series flag below are read only when a pending VodInfo or SeriesInfo is
     * played. Both keep their value until set again.
     */
    private boolean playVodTrailer;
    private boolean playSeriesTrailer;
    private Activity activity;

    public PlaybackController(Activity act, BetterVideoPlayer player) {
        this.activity = act;
        this.player = player;
        // Every callback is empty except onCompletion, which only logs.
        this.player.setCallback(new com.halilibo.bettervideoplayer.BetterVideoCallback() {
            @Override
            public void onToggleControls(BetterVideoPlayer betterVideoPlayer, boolean b) {

            }

            @Override
            public void onError(BetterVideoPlayer betterVideoPlayer, Exception e) {

            }

            @Override
            public void onStarted(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onBuffering(int i) {

            }

            @Override
            public void onPaused(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onPrepared(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onCompletion(BetterVideoPlayer betterVideoPlayer) {
                Log.d("tig","comp");

            }
        });
        // This logging progress callback lasts only until the first playUris call, which installs
        // an empty callback in its place.
        this.player.setProgressCallback(new com.halilibo.bettervideoplayer.BetterVideoProgressCallback() {
            @Override
            public void onVideoProgressUpdate(int i, int i1) {
                Log.i("tig",i+"==="+i1);
            }
        });

    }

    /**
     * Returns this so calls can be chained, for example
     * setSubtitle(s).setPendingItem(vod).playPendingItem().
     */
    public PlaybackController setSubtitle(Subtitle subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public PlaybackController setPendingItem(Object pendingItem) {
        this.pendingItem = pendingItem;
        return this;
    }

    public void playChannel(Channel channel) {
        player.reset();
        List<Uri> uris = new ArrayList<>();
        // The stored link is passed through RequestManager.decryptResponse with argument 2 before
        // it is parsed. Entertainment links are parsed exactly as stored.
        uris.add(Uri.parse(RequestManager.decryptResponse(channel.getLink(), 2)));
        playUris(uris);
    }

    public void playEntertainment(Entertainment entertainment) {
        player.reset();
        List<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse(entertainment.getLink()));
        playUris(uris);
    }

    public void playEpisode(Episode episode) {
        player.reset();
        player.removeCaptions();
        List<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse(RequestManager.decryptResponse(episode.getLink(), 2)));
        playUris(uris);
    }

    public void playMusic(Music music) {
        // Unlike the channel, episode and radio paths, this one calls removeCaptions but not
        // player.reset() before loading.
        player.removeCaptions();
        List<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse(RequestManager.decryptResponse(music.getLink(), 2)));
        playUris(uris);
    }

    public void setPlayVodTrailer(boolean play) {
        Log.i("tig","setPlayVodTrailer@@@@@"+play);
        this.playVodTrailer = play;
    }

    public void setPlaySeriesTrailer(boolean play) {
        Log.i("tig","setPlaySeriesTrailer@@@@@"+play);
        this.playSeriesTrailer = play;
    }

    public void playRadio(Radio radio) {
        player.reset();
        List<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse(RequestManager.decryptResponse(radio.getLink(), 2)));
        playUris(uris);
    }

    /**
     * The subtitle Uri goes into the list before the video, so playUris handles captions first.
     * trailer chooses getTrailerLink over getVideoLink.
     */
    public void playVod(VodInfo vodInfo, boolean trailer) {
        List<Uri> uris = new ArrayList<>();
        player.removeCaptions();
        if (subtitle != null) {
            uris.add(Uri.parse(subtitle.getLink()));
        }
        Log.i("tig","play========"+trailer);
        uris.add(Uri.parse(RequestManager.decryptResponse(trailer ? vodInfo.getTrailerLink() : vodInfo.getVideoLink(), 2)));
        playUris(uris);
    }

    private void playSeries(SeriesInfo seriesInfo, boolean trailer) {
        List<Uri> uris = new ArrayList<>();
        String url ;
        player.removeCaptions();
        if (subtitle != null) {
            uris.add(Uri.parse(subtitle.getLink()));
        }
        Log.i("tig","seriesplay==playSeriesTrailer=="+trailer);
        // The activity's app state can force the trailer regardless of the flag
        if (((BaseActivity)activity).appState.forceTrailer || trailer) {
            url=seriesInfo.getTrailerLink();
            uris.add(Uri.parse(RequestManager.decryptResponse(url, 2)));
        } else if (seriesInfo.getVideoLink() != null) {
            url=seriesInfo.getVideoLink();
            uris.add(Uri.parse(RequestManager.decryptResponse(url, 2)));
        }
        playUris(uris);
    }



    public void playUris(List<Uri> uris) {
        // .srt files are attached as captions, anything else becomes the video source
        for(int i=0;i<uris.size();i++){
            String lastPathSegment = uris.get(i).getLastPathSegment();
            // The extension is everything after the last dot. "movie.srt" gives "srt" and becomes
            // captions, while "index.m3u8" gives "m3u8" and becomes the source. With no dot,
            // lastIndexOf returns -1, so the whole segment is compared. A null segment always goes
            // to setSource.
            if (lastPathSegment != null
                    && lastPathSegment.substring(lastPathSegment.lastIndexOf(".") + 1).equals("srt"))
            {
                player.setCaptions(uris.get(i), CaptionsView.CMime.SUBRIP);
            }else {
                player.setSource(uris.get(i));
            }

        }
        // Replaces the constructor's logging progress callback with one that does nothing.
        player.setProgressCallback(new com.halilibo.bettervideoplayer.BetterVideoProgressCallback() {
            @Override
            public void onVideoProgressUpdate(int i, int i1) {

            }
        });

        player.setAutoPlay(true);
        player.start();
        // Volume is set only if the player is already prepared when start returns. Otherwise this
        // step is skipped.
        if(player.isPrepared()){
            player.setVolume(1.0f,1.0f);
        }
    }

    public boolean playPendingItem() {
        // Checks types in this fixed order. Each branch starts playback, yet the method returns
        // false in every case.
        if (pendingItem instanceof Channel) {
            playChannel((Channel) pendingItem);
        } else if (pendingItem instanceof VodInfo) {
            playVod((VodInfo) pendingItem, playVodTrailer);
        } else if (pendingItem instanceof SeriesInfo) {
            playSeries((SeriesInfo) pendingItem, playSeriesTrailer);
        } else if (pendingItem instanceof Music) {
            playMusic((Music) pendingItem);
        } else if (pendingItem instanceof Radio) {
            playRadio((Radio) pendingItem);
        } else if (pendingItem instanceof Episode) {
            playEpisode((Episode) pendingItem);
        } else if (pendingItem instanceof Entertainment) {
            playEntertainment((Entertainment) pendingItem);
        }
        return false;
    }
    public boolean isPlaying(){
        Log.i("tig","isPlaying))))))");
        return player.isPlaying();
    }

    public void stopPlayback() {
        // player is a public field, so outside code can replace it or set it to null. These guards
        // skip the call when it is null.
        if (player != null) player.stop();
    }
    public void pausePlayback() {
        if (player != null){
            player.hideControls();
            player.pause();
        }

    }

    public void releasePlayback() {
        if (player != null) {
            player.release();
        }
    }
}
