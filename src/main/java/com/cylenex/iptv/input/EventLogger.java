/*
 * Sits between the player and another listener: each callback writes a log line for a chosen set
 * of events, then passes the same arguments on. Timeline, media item, tracks, loading, player
 * state, errors and position jumps are logged; the rest pass through silently. The track selector
 * is only read to describe the mapped tracks. The wrapped listener receives every call in the
 * order the player makes them.
 */
package com.cylenex.iptv.input;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

/**
 * Logs the player's events and hands each one on to the wrapped listener, unchanged. Every
 * method is forwarded, so the wrapped listener sees what it would see when added to the player
 * itself.
 */
public class EventLogger implements Player.EventListener {
    private static final String TAG = "EventLogger";
    /**
     * Read only in onTracksChanged, to name the renderers and count their track groups.
     */
    private final DefaultTrackSelector trackSelector;
    /**
     * Must not be null: every callback calls it.
     */
    private final Player.EventListener listener;

    public EventLogger(DefaultTrackSelector trackSelector, Player.EventListener listener) {
        this.trackSelector = trackSelector;
        this.listener = listener;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // Logs before forwarding, so the line is written even if the wrapped listener throws.
        Log.d(TAG, "timelineChanged reason=" + reason);
        listener.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // This overload, with the manifest, is forwarded without a log line.
        listener.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Log.d(TAG, "mediaItemTransition reason=" + reason);
        listener.onMediaItemTransition(mediaItem, reason);
    }

    // Logs, per renderer, how many track groups the selector mapped to it.
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // null before the selector has mapped any tracks; then only the forward happens.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info != null) {
            for (int i = 0; i < info.getRendererCount(); i++) {
                Log.d(TAG, "tracks " + info.getRendererName(i) + ": " + info.getTrackGroups(i).length + " groups");
            }
        }
        listener.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onStaticMetadataChanged(List<Metadata> metadataList) {
        listener.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        listener.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        // Only this loading callback logs; onLoadingChanged below forwards silently, so each
        // change is logged once even if both are called.
        Log.d(TAG, "loading=" + isLoading);
        listener.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        listener.onLoadingChanged(isLoading);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        listener.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The state values are logged as raw numbers, not names.
        Log.d(TAG, "state playWhenReady=" + playWhenReady + " playbackState=" + playbackState);
        listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Forwarded without logging; the combined state is logged in onPlayerStateChanged.
        listener.onPlaybackStateChanged(state);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        listener.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        listener.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        listener.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        listener.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Log.e with the throwable also writes its stack trace.
        Log.e(TAG, "playerError", error);
        listener.onPlayerError(error);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        listener.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Log.d(TAG, "positionDiscontinuity reason=" + reason);
        // onPositionDiscontinuity(int) above forwards silently; only this overload logs.
        listener.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        listener.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onSeekProcessed() {
        listener.onSeekProcessed();
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        // Forwarded too, so a listener that handles changes in onEvents keeps working.
        listener.onEvents(player, events);
    }
}
