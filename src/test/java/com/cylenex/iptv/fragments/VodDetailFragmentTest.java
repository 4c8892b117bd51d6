package com.cylenex.iptv.fragments;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.SubtitleAdapter;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.vodinfo.VodInfo;
import com.cylenex.iptv.navigation.MenuPresenter;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
public class VodDetailFragmentTest {

    private MainActivity activity;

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
        activity.findViewById(R.id.button_vod).performClick();
        idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Clicks the poster of that name in the grid and waits for the detail screen. */
    private void open(String name) throws Exception {
        RecyclerView list = activity.findViewById(R.id.vod_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.vod_name)).getText().equals(name)) {
                list.getChildAt(i).performClick();
                idle();
                assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof VodDetailFragment);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /** OK held for a long press on the remote, then let go. */
    private void holdOk() throws Exception {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
    }

    /** Whether the portal's last favourites answer holds the VOD. */
    private boolean favourite(String id) {
        return activity.sharedObject.getFavItemList().stream().anyMatch(f -> "2".equals(String.valueOf(f.getAdditionalProperties().get("itemtype")))
                && id.equals(String.valueOf(f.getAdditionalProperties().get("itemid"))));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** J31: a poster opens its details from the portal, the description follows the chosen language, play starts the main player with the chosen subtitle. */
    @Test
    public void posterOpensDetailsAndPlayPlaysIt() throws Exception {
        activity.findViewById(R.id.categories_radio_group).findViewById(100).requestFocus();   // Drama
        idle();
        open("The Long Road");
        assertEquals("The Long Road", text(R.id.vod_detail_name));
        assertEquals("01:50:00", text(R.id.vod_detail_duration));
        assertEquals("A long journey home.", text(R.id.vod_detail_description));

        Spinner languages = activity.findViewById(R.id.list_info_language);
        languages.setSelection(2);   // ar, en, fr, pt
        idle();
        assertEquals("Un long voyage.", text(R.id.vod_detail_description));
        assertEquals("fr", AppSettings.getInfoLanguage(activity));

        Spinner subtitles = activity.findViewById(R.id.listsubtitle);
        assertEquals(3, subtitles.getCount());   // the "no subtitle" entry, English, French
        subtitles.setSelection(2);
        idle();

        activity.findViewById(R.id.button_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertEquals("101", ((VodInfo) player.getPlayerController().getMedia()).getId());
        assertEquals("French", activity.playerManager.getSelectedSubtitle().getLanguage());
    }

    /** J31: a long press plays in the second player; no trailer gives a note; favourite adds and removes on the server. */
    @Test
    public void secondPlayerTrailerAndFavourite() throws Exception {
        open("Laugh Out");
        activity.findViewById(R.id.button_trailer).performClick();
        assertEquals("There are no trailers under the current program.", ShadowToast.getTextOfLatestToast());

        Button favorite = activity.findViewById(R.id.button_favorite);
        favorite.performClick();
        idle();
        assertEquals(activity.getString(R.string.remove_fav), favorite.getText().toString());
        assertTrue(favourite("102"));
        favorite.performClick();
        idle();
        assertEquals(activity.getString(R.string.add_fav), favorite.getText().toString());
        assertFalse(favourite("102"));
        assertEquals("Laugh Out", activity.playerManager.getSelectedVod().getName());

        assertTrue(activity.findViewById(R.id.button_play).isFocused());
        holdOk();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof PlayerFragment2);
        Field source = BetterVideoPlayer.class.getDeclaredField("source");
        source.setAccessible(true);
        assertEquals("http://127.0.0.1:8090/media/vod/102.mp4", String.valueOf(source.get(activity.findViewById(R.id.better_player))));
    }
}
