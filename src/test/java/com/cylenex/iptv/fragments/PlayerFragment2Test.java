/*
 * Drives PlayerFragment2, the player built on BetterVideoPlayer, under Robolectric on a
 * television-sized landscape screen, with Robolectric's shadow MediaPlayer doing the playback.
 * Each test starts a fresh app with an active login, adds the fragment into the content frame and
 * finds its player view. The media helper registers which links can play and for how long. The
 * request manager supplies content lists through load, and later advances time so that playback,
 * caption timing and completions can be checked against known durations.
 */
package com.cylenex.iptv.fragments;

import android.app.Instrumentation;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.subtitle.CaptionsView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.later;
import static com.cylenex.iptv.AppTestSupport.load;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.press;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class PlayerFragment2Test {
    /**
     * Registered paths are joined onto this prefix, so a link the app plays matches only if it
     * points under it.
     */
    private static final String MEDIA = "http://127.0.0.1:8090/media/";
    private MainActivity activity;
    private PlayerFragment2 player;
    private BetterVideoPlayer view;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        activity.sharedObject.setLogin(activeLogin());
        // executePendingTransactions runs the add at once, so the fragment's view, and the
        // better_player found next, exist before any test uses them.
        player = (PlayerFragment2) activity.fragmentNavigator.addFragment("fragment_betterplayer", R.id.frame_content);
        activity.fragmentNavigator.executePendingTransactions();
        view = activity.findViewById(R.id.better_player);
    }

    /** The device knows only these media, each lasting ms; any other source fails to play. */
    private void media(int ms, String... paths) {
        for (String path : paths) {
            // Each source gets the given duration and a preparation delay of 0, so a 1000 ms
            // episode ends one second after it starts.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(MEDIA + path)),
                    new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
    }

    /**
     * Returns the text of the first CaptionsView among the player's direct children, or null when
     * there is none, so a caption assertion then fails on the value instead of throwing.
     */
    private String captions() {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof CaptionsView) {
                return ((CaptionsView) child).getText().toString();
            }
        }
        return null;
    }

    /** J38: a VOD plays its decoded link with its SRT captions; the D-pad seeks by 15 s. */
    @Test
    public void vodPlaysWithCaptionsAndDpadSeeks() throws Exception {
        media(60000, "vod/101.mp4");
        load(activity, activity.requestManager::loadVodList);
        load(activity, () -> activity.requestManager.loadVodDetail(activity.sharedObject.getVods().get(0), 0));
        List<?> subtitles = (List<?>) load(activity, () -> activity.requestManager.loadSubtitles(activity.sharedObject.getVods().get(0)));
        // The subtitle is chosen before playVod, so its captions are in place when playback
        // starts.
        activity.appState.setSelectedSubtitle((Subtitle) subtitles.get(0));
        player.playVod(activity.appState.getVodInfo(), null, false);
        later(2000);
        assertTrue(view.isPlaying());
        assertEquals("Where does the road go?", captions());

        // Right moves forward by 15 s, from about 2000 ms to about 17000 ms, and left returns to
        // about 2000 ms; the 1000 ms tolerance allows for the clock moving between steps. Center
        // then pauses.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(17000, view.getCurrentPosition(), 1000);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2000, view.getCurrentPosition(), 1000);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(view.isPlaying());
    }

    /** An episode queue plays its episodes one after another as each ends, and stops after the last; a channel plays its decoded link. */
    @Test
    public void episodeQueueAdvancesAndAChannelPlays() throws Exception {
        media(1000, "episode/2011.mp4", "episode/2012.mp4", "episode/2021.mp4", "channel/2.ts");
        load(activity, activity.requestManager::loadSerieses);
        @SuppressWarnings("unchecked")
        List<Episode> episodes = (List<Episode>) load(activity, () -> activity.requestManager.loadSeriesEpisodes(activity.sharedObject.getSerieses().get(0)));
        // A one-element array lets the lambda count completions, since a captured local must be
        // effectively final.
        int[] ended = {0};
        player.setCompletionListener(() -> ended[0]++);
        // With 1000 ms episodes, the first plays at 500 ms. At 1500 ms it has ended once and the
        // second plays. At 3500 ms all three have ended and nothing plays.
        player.playNextEpisode(episodes, null);
        later(500);
        assertTrue(view.isPlaying());
        later(1000);
        assertEquals(1, ended[0]);
        assertTrue(view.isPlaying());
        later(1000);
        later(1000);
        assertEquals(3, ended[0]);
        assertFalse(view.isPlaying());

        load(activity, activity.requestManager::loadChannels);
        player.onChannelSelected(activity.sharedObject.getChannels().get(1));
        later(500);
        assertTrue(view.isPlaying());
    }

    /** A VOD started after an episode queue ends by itself; a channel plays again when the app comes back from the home screen. */
    @Test
    public void aVodEndsTheQueueAndAChannelComesBack() throws Exception {
        // The episodes and the VOD last one second and the channel a minute, so the channel is
        // still mid-stream when the activity resumes.
        media(1000, "episode/2011.mp4", "episode/2012.mp4", "episode/2021.mp4", "vod/101.mp4");
        media(60000, "channel/2.ts");
        load(activity, activity.requestManager::loadSerieses);
        @SuppressWarnings("unchecked")
        List<Episode> episodes = (List<Episode>) load(activity, () -> activity.requestManager.loadSeriesEpisodes(activity.sharedObject.getSerieses().get(0)));
        player.setCompletionListener(() -> { });
        player.playNextEpisode(episodes, null);
        later(500);
        load(activity, activity.requestManager::loadVodList);
        load(activity, () -> activity.requestManager.loadVodDetail(activity.sharedObject.getVods().get(0), 0));
        // The VOD starts 500 ms into the first episode and has ended 1500 ms later, after which
        // playback stays stopped, showing that no queued episode took over.
        player.playVod(activity.appState.getVodInfo(), null, false);
        later(500);
        assertTrue(view.isPlaying());
        later(1000);
        later(500);
        assertFalse(view.isPlaying());

        load(activity, activity.requestManager::loadChannels);
        player.onChannelSelected(activity.sharedObject.getChannels().get(1));
        later(500);
        // The lifecycle calls go through Instrumentation in the order Android uses for leaving to
        // the home screen and coming back: pause and stop, then restart, start and resume.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        idle();
        assertFalse(view.isPlaying());
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        // After resume the channel must be playing again within 1500 ms.
        later(1500);
        assertTrue(view.isPlaying());
    }
}
