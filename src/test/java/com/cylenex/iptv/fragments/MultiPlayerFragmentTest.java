/*
 * Robolectric test of the multi-view screen, reached from the TV screen's actions. setUp opens the
 * TV screen through the menu and HomePresenter for an active login and keeps that login in a
 * field. The helper in finds a fragment in the activity's fragment manager by container id and
 * type, and playing reads the current media URI from the PlayerFragment placed in a frame. The
 * test first checks that the feature is refused, then turns multi-view on for the login and drives
 * both players.
 */
package com.cylenex.iptv.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.HomePresenter;
import com.cylenex.iptv.navigation.MenuPresenter;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static com.cylenex.iptv.AppTestSupport.*;
import static org.junit.Assert.*;

/** Multi-view, opened from the TV screen's actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MultiPlayerFragmentTest {
    private MainActivity activity;
    /**
     * Kept so the test can turn multi-view on after setUp; the test relies on the app seeing that
     * change.
     */
    private Login login;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // The TV screen as the menu's TV button opens it, behind an active login
        activity = startApp();
        login = activeLogin();
        activity.sharedObject.setLogin(login);
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        HomePresenter.getInstance(activity).showHome();
        idle();
        // Two idle passes, so work posted while the first pass runs is handled by the second.
        idle();
    }

    // Lets the screen's delayed steps run
    // The player or channel list that MultiPlayerFragment put into a player's frame
    private <T> T in(int frame, Class<T> type) {
        // Only the activity's own fragment manager is searched. The first fragment whose container
        // id is frame and whose class matches is returned, or null when none matches.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == frame && type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private String playing(int frame) {
        ExoPlayer player = in(frame, PlayerFragment.class).getPlayerController().player;
        // Null when that frame's player has no ExoPlayer; otherwise the URI of its current media
        // item.
        return player == null ? null : player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** J28: two players with a channel list each; a channel is chosen for one, it goes full screen, and back returns. */
    @Test
    public void twoPlayersSelectFullScreenAndBack() throws Exception {
        // Only an account with multi-view opens it
        assertEquals(activity.getString(R.string.feature_disable), ((TextView) activity.findViewById(R.id.open_multi_player_tv)).getText());
        // While the account lacks multi-view, the click keeps the TV screen in the content frame.
        activity.findViewById(R.id.open_multi_player_tv).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof TvFragment);

        ListView channels = activity.findViewById(R.id.channel_list);
        // A channel is chosen on TV first, so multi-view has a playing channel to carry over.
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        idle();
        // After setMulti(1), the same button opens multi-view.
        login.setMulti(1);
        activity.findViewById(R.id.open_multi_player_tv).performClick();
        idle();
        // One second for multi-view's delayed steps, so both frames have their fragments.
        later(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof MultiPlayerFragment);
        // The channel playing on TV goes on in one player; the other offers its list
        assertEquals("http://127.0.0.1:8090/media/channel/3.ts", playing(R.id.player1));
        assertTrue(in(R.id.player1, ListFragment.class).isHidden());
        ListView list = in(R.id.player2, ListFragment.class).getListView();
        // The row is found by name, not by a fixed position; the loop has no bound, so the channel
        // must be in the list.
        int sport = 0;
        while (!((Channel) list.getItemAtPosition(sport)).getName().equals("Sport Arena")) {
            sport++;
        }
        list.performItemClick(list.getAdapter().getView(sport, null, list), sport, sport);
        // A short wait for the chosen channel to start in the second player.
        later(100);
        assertEquals("http://127.0.0.1:8090/media/channel/2.ts", playing(R.id.player2));
        assertTrue(in(R.id.player2, ListFragment.class).isHidden());

        View player = activity.findViewById(R.id.player2);
        // The two clicks on the second player's frame end in full screen: the first frame becomes
        // GONE and the header hides.
        player.performClick();
        player.performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.player1).getVisibility());
        assertTrue(activity.fragmentNavigator.findFragment("fragment_header").isHidden());

        // The first BACK only leaves full screen; the second leaves multi-view for the TV screen.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player1).getVisibility());
        assertFalse(activity.fragmentNavigator.findFragment("fragment_header").isHidden());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof TvFragment);
    }
}
