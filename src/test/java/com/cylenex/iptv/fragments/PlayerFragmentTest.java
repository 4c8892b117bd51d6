/*
 * Exercises the ExoPlayer-based PlayerFragment in a Robolectric television configuration. It
 * checks which link and MIME type the fragment hands to the player, the subtitle style taken from
 * AppSettings, volume from a control and from vertical drags, long clicks, and releasing during
 * the blocked-range check. setUp adds the fragment into the content frame and runs the transaction
 * at once. Tests start playback through onChannelSelected, playVod or playRecord and read back the
 * current MediaItem's playback properties. playing lets the main looper run for a second first,
 * while streamTypeFromTheLink reads immediately so it sees the type as first chosen.
 */
package com.cylenex.iptv.fragments;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.channel.Record;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.cylenex.iptv.player.VideoPlayerController;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.util.MimeTypes;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.later;
import static com.cylenex.iptv.AppTestSupport.load;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class PlayerFragmentTest {
    private MainActivity activity;
    private PlayerFragment player;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        activity.sharedObject.setLogin(activeLogin());
        player = (PlayerFragment) activity.fragmentNavigator.addFragment("fragment_exoplayer", R.id.frame_content);
        activity.fragmentNavigator.executePendingTransactions();
    }

    /**
     * Runs pending main-thread work, advances the main looper by one second and runs it again, so
     * the item set by the last play call is current. Returns that item's playback properties,
     * whose uri and mimeType the tests compare.
     */
    private MediaItem.PlaybackProperties playing() throws Exception {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        return player.getPlayerController().player.getCurrentMediaItem().playbackProperties;
    }

    /** J37: a channel plays its decoded link, one with a pid and a VOD the server's link; the VOD's subtitle takes the subtitle settings' style. */
    @Test
    public void channelAndVodLinksWithTheSubtitleStyle() throws Exception {
        // The second channel in the list is played first, then the first, so the second assertion
        // also shows that a later selection replaces the current item.
        load(activity, activity.requestManager::loadChannels);
        List<Channel> channels = activity.sharedObject.getChannels();
        player.onChannelSelected(channels.get(1));
        assertEquals("http://127.0.0.1:8090/media/channel/2.ts", playing().uri.toString());
        player.onChannelSelected(channels.get(0));
        assertEquals("http://127.0.0.1:8090/media/channel/1.ts", playing().uri.toString());

        load(activity, activity.requestManager::loadVodList);
        load(activity, () -> activity.requestManager.loadVodDetail(activity.sharedObject.getVods().get(0), 0));
        List<?> subtitles = (List<?>) load(activity, () -> activity.requestManager.loadSubtitles(activity.sharedObject.getVods().get(0)));
        activity.appState.setSelectedSubtitle((Subtitle) subtitles.get(0));
        // Colours and size are stored before playVod, so the subtitle view is styled from them
        // when the VOD starts. The assertions then read the SubtitleView's private style and
        // defaultTextSize fields by reflection.
        AppSettings.setTranslateColor(activity, Color.YELLOW);
        AppSettings.setTranslateBackgroundColor(activity, Color.BLUE);
        AppSettings.setTranslateSize(activity, 30);
        player.playVod(activity.appState.getVodInfo(), false);
        assertEquals("http://127.0.0.1:8090/media/vod/101.mp4", playing().uri.toString());
        SubtitleView subtitleView = player.getPlayerView().getSubtitleView();
        CaptionStyleCompat style = (CaptionStyleCompat) field(subtitleView, "style");
        assertEquals(Color.YELLOW, style.foregroundColor);
        assertEquals(Color.BLUE, style.backgroundColor);
        assertEquals(30f, (float) field(subtitleView, "defaultTextSize"), 0);
    }

    /**
     * Reads a private field by reflection. getDeclaredField looks only at the owner's own runtime
     * class, so a field declared in a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The stream type follows the link's ending: .m3u8 (and no ending) HLS, .mpd DASH, anything else progressive. */
    @Test
    public void streamTypeFromTheLink() throws Exception {
        // Each case pairs a link with its expected MIME type, where null means no type is set (the
        // progressive case). The bare root link, with no path ending, expects HLS.
        String[][] cases = {{"http://127.0.0.1:8090/live/index.m3u8", MimeTypes.APPLICATION_M3U8},
                {"http://127.0.0.1:8090/", MimeTypes.APPLICATION_M3U8},
                {"http://127.0.0.1:8090/vod/manifest.mpd", MimeTypes.APPLICATION_MPD},
                {"http://127.0.0.1:8090/media/record/1.ts", null}};
        for (String[] link : cases) {
            player.playRecord(new Record(1, "r", "c", link[0], "", 0, 0, 0));
            // as chosen, before the clip (a WAV) fails as that type and the next type plays it
            MediaItem.PlaybackProperties chosen = player.getPlayerController().player.getCurrentMediaItem().playbackProperties;
            assertEquals(link[0], chosen.uri.toString());
            // The link is the failure message, so a failing case names itself.
            assertEquals(link[0], link[1], chosen.mimeType);
        }
    }

    /** Volume from the controls and from an upward or downward drag, clamped to 0..1; play and pause on the controls. */
    @Test
    public void controlsAndTouchGestures() throws Exception {
        player.playRecord(new Record(1, "r", "c", "http://127.0.0.1:8090/media/record/1.mp4", "", 0, 0, 0));
        playing();
        VideoPlayerController controller = player.getPlayerController();
        // A volume of 0.35 maps to seek bar progress 35, the text "35%" and a stored setting of
        // 0.35.
        player.applyVolume(0.35f);
        assertEquals(35, ((SeekBar) activity.findViewById(R.id.custom_exo_seek_bar)).getProgress());
        TextView info = activity.findViewById(R.id.custom_exo_info);
        assertEquals("35%", info.getText().toString());
        assertEquals(0.35f, AppSettings.getAudioExo(activity), 0.001);

        // An upward drag of 100 px, from y 200 to 100, raises the volume from 0.35 to 0.38. From
        // 0.01, a downward drag of the same length would reach -0.02, and the assertion shows it
        // is held at 0.
        drag(0, 200, 0, 100);
        assertEquals(0.38f, controller.player.getAudioComponent().getVolume(), 0.001);
        player.applyVolume(0.01f);
        drag(0, 100, 0, 200);
        assertEquals(0f, controller.player.getAudioComponent().getVolume(), 0.001);

        // The pause and play buttons sit on the controller, which is shown first so the clicks
        // reach them. getPlayWhenReady reflects each click.
        player.getPlayerView().showController();
        activity.findViewById(R.id.exo_pause).performClick();
        assertFalse(controller.player.getPlayWhenReady());
        activity.findViewById(R.id.exo_play).performClick();
        assertTrue(controller.player.getPlayWhenReady());
    }

    /** Holding the player long clicks it; a drag that lasts as long does not. */
    @Test
    public void aLongDragIsNoLongClick() throws Exception {
        player.playRecord(new Record(1, "r", "c", "http://127.0.0.1:8090/media/record/1.mp4", "", 0, 0, 0));
        playing();
        int[] longClicks = {0};
        player.setLongClickListener(v -> {
            longClicks[0]++;
            return true;
        });
        // In the first gesture the pointer goes down at y 200, moves to y 100 after 10 ms, is held
        // one second, then lifts; the move keeps it from counting as a long click. In the second,
        // down and up come at the same point one second apart, and it is counted once.
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 200, 0));
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 100, 0));
        later(1000);
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 1010, MotionEvent.ACTION_UP, 0, 100, 0));
        assertEquals(0, longClicks[0]);
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_DOWN, 0, 200, 0));
        later(1000);
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 200, 0));
        assertEquals(1, longClicks[0]);
    }

    /** Releasing the player while the blocked-range check waits for a position read leaves the screen running. */
    @Test
    public void releaseWhileTheRangeCheckReads() throws Exception {
        // The range 0..1 is set before playback so the check runs for this record.
        player.setBlockedRanges(Collections.singletonList(new Point(0, 1)));
        player.playRecord(new Record(1, "r", "c", "http://127.0.0.1:8090/media/record/1.mp4", "", 0, 0, 0));
        idle();
        // the check reads the position on the main thread about once a second: a read waits there
        Thread.sleep(1100);
        // The release comes after the one-second sleep, while a read posted by the check can still
        // be waiting on the main thread. The idle then runs that read against the released player.
        player.getPlayerController().releasePlayer();
        idle();
        assertFalse(player.getPlayerController().isPlaying());
    }

    /**
     * Down, move and up come 10 ms apart, far shorter than a long press. The idle afterwards
     * applies the volume change before the caller reads it.
     */
    private void drag(float fromX, float fromY, float toX, float toY) throws Exception {
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }
}
