package com.cylenex.iptv.fragments;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.MenuPresenter;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class SeriesDetailFragmentTest {

    private MainActivity activity;

    /** Opens "Harbour Town" (Drama) from the series grid, as a click on its poster does. */
    @Before
    public void setUp() throws Exception {
        newProcess();
        // A spinner reports a selection as on a device, once it changes, not on every setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        activity = startApp();
        Login login = activeLogin();
        login.setSms("");
        activity.sharedObject.setLogin(login);
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        activity.findViewById(R.id.button_tvseries).performClick();
        idle();
        activity.findViewById(R.id.categories_radio_group).findViewById(100).requestFocus();   // Drama
        idle();
        ((RecyclerView) activity.findViewById(R.id.series_list)).getChildAt(0).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));   // the lists go back to their first rows
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SeriesDetailFragment);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private String rows(int listId, int textId) {
        ListView list = activity.findViewById(listId);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append('|');
        }
        return names.toString();
    }

    /** J33: the details, seasons and episodes from the portal; a chosen subtitle and episode play in the main player. */
    @Test
    public void episodeWithSubtitlePlaysInTheMainPlayer() throws Exception {
        assertEquals("Harbour Town", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Life in a small harbour town.", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.seasons_group)).getCount());
        assertEquals("Arrival|The Storm|", rows(R.id.episodes_group, R.id.episode_name_tv));

        ((GridView) activity.findViewById(R.id.series_subtitles_group)).performItemClick(null, 0, 0);   // English
        ((ListView) activity.findViewById(R.id.episodes_group)).performItemClick(null, 1, 0);
        activity.findViewById(R.id.series_button_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertEquals("The Storm", ((Episode) player.getPlayerController().getMedia()).getName());
        assertEquals("English", activity.playerManager.getSelectedSubtitle().getLanguage());
    }

    /** J33: the second season, its episode queued on the second player by a long press; trailer note, favourite, description dialog. */
    @Test
    public void secondSeasonQueueTrailerFavouriteDescription() throws Exception {
        activity.findViewById(R.id.description).performClick();
        assertEquals("Life in a small harbour town.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.series_button_trailer).performClick();
        assertEquals("There are no trailers under the current program.", ShadowToast.getTextOfLatestToast());

        Button favorite = activity.findViewById(R.id.series_button_favorite);
        favorite.performClick();
        idle();
        assertEquals(activity.getString(R.string.remove_fav), favorite.getText().toString());
        assertTrue(activity.sharedObject.getFavItemList().stream().anyMatch(f -> "3".equals(String.valueOf(f.getAdditionalProperties().get("itemtype")))
                && "201".equals(String.valueOf(f.getAdditionalProperties().get("itemid")))));
        assertEquals("Harbour Town", activity.playerManager.getSelectedSeries().getName());

        ListView seasons = activity.findViewById(R.id.seasons_group);
        seasons.performItemClick(seasons.getChildAt(1), 1, 1);
        idle();
        assertEquals("New Tide|", rows(R.id.episodes_group, R.id.episode_name_tv));
        ((ListView) activity.findViewById(R.id.episodes_group)).performItemClick(null, 0, 0);
        assertTrue(activity.findViewById(R.id.series_button_play).isFocused());
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // OK held: a long press
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof PlayerFragment2);
        Field source = BetterVideoPlayer.class.getDeclaredField("source");
        source.setAccessible(true);
        assertEquals("http://127.0.0.1:8090/media/episode/2021.mp4", String.valueOf(source.get(activity.findViewById(R.id.better_player))));
    }
}
