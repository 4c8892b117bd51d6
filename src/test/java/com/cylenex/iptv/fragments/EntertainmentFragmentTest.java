/*
 * Robolectric tests of the entertainment screen in a landscape television configuration. Each test
 * starts from a new process with an active login, shows the header, and presses the entertainment
 * button through ButtonHandler. The tests then drive the category row, the video list and the
 * embedded PlayerFragment. The helpers depend on setUp having run first: openCategory clicks a
 * category and waits for its videos, clickVideo fires the list's item click, and player and
 * playing reach the player through the entertainment fragment's child fragment manager.
 */
package com.cylenex.iptv.fragments;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.input.ButtonHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.later;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.passUntil;
import static com.cylenex.iptv.AppTestSupport.press;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class EntertainmentFragmentTest {
    private MainActivity activity;
    /**
     * Looked up only after the screen has opened and the delay in setUp has passed, so it refers
     * to the list that is actually shown.
     */
    private ListView videos;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        // The login is set before the button press below, so the screen opens for an active
        // account.
        activity.sharedObject.setLogin(activeLogin());
        // The tests open the section without going through the menu, so the header is put into its
        // frame here.
        activity.fragmentNavigator.addOrShowFragment("fragment_header", R.id.frame_header);
        // A new View given the entertainment button's id is passed to ButtonHandler.onClick, which
        // opens the screen just as the menu button would.
        View button = new View(activity);
        button.setId(R.id.button_entertainment);
        ButtonHandler.getInstance(activity).onClick(button, "");
        // One second of delayed work runs, so the video list exists before it is looked up.
        later(1000);
        videos = activity.findViewById(R.id.video_list_enter);
    }

    /**
     * index is 0-based within the second category row, which has two children in this data; the
     * five-second wait lets that category's videos load into videos.
     */
    private void openCategory(int index) throws Exception {
        ((LinearLayout) activity.findViewById(R.id.category_list_enter2)).getChildAt(index).performClick();
        later(5000);
    }

    private void clickVideo(int position) {
        // The row view is built from the adapter with no convertView, so the click has a view even
        // when the list has not laid that row out; the position is also passed as the id.
        videos.performItemClick(videos.getAdapter().getView(position, null, videos), position, position);
    }

    private PlayerFragment player() {
        // The player lives in the entertainment fragment's own child fragment manager, not the
        // activity's; the call throws a NullPointerException if the entertainment fragment is not
        // found.
        return (PlayerFragment) activity.fragmentNavigator.findFragment("TAG_FRAGMENT_ENTERAINMENT")
                .getChildFragmentManager().findFragmentByTag("fragment_exoplayer");
    }

    private String playing() {
        // Throws a NullPointerException when the player has no current media item, so call it only
        // after a video has been clicked.
        return player().getPlayerController().player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** J36: a category opens its videos; a click plays one in the main player, a click on the player goes full screen, BACK leaves it. */
    @Test
    public void categoryVideosPlayInTheMainPlayer() throws Exception {
        LinearLayout categories = activity.findViewById(R.id.category_list_enter2);
        assertTrue(categories.isShown());
        assertEquals(2, categories.getChildCount());
        openCategory(0);
        assertTrue(videos.isShown());
        assertEquals(2, videos.getCount());
        clickVideo(0);
        assertEquals("http://127.0.0.1:8090/media/ent/501.mp4", playing());
        // Gives the player a second before its view is touched.
        later(1000);

        View playerView = player().getPlayerView();
        // A down event followed by an up event at the same point makes a tap, and the tap switches
        // the player to full screen, which hides the list.
        playerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        later(1000);
        assertFalse(videos.isShown());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(videos.isShown());
    }

    /** The end of a video plays the next one, and past the last a toast says so; the player's previous and next buttons move too. */
    @Test
    public void autoNextStopsAtTheEndAndButtonsMove() throws Exception {
        openCategory(0);
        clickVideo(0);
        // the portal's clip plays to its end, and so does the next one
        passUntil(() -> activity.getString(R.string.end_list).equals(ShadowToast.getTextOfLatestToast()));
        // Once the toast has appeared, the second of the two videos is still current: auto-next
        // stops at the last item and does not wrap around to the first.
        assertEquals("http://127.0.0.1:8090/media/ent/502.mp4", playing());
        assertEquals(activity.getString(R.string.end_list), ShadowToast.getTextOfLatestToast());

        // With the last video playing, previous steps back one item and next steps forward again.
        activity.findViewById(R.id.custom_exo_prev).performClick();
        assertEquals("http://127.0.0.1:8090/media/ent/501.mp4", playing());
        activity.findViewById(R.id.custom_exo_next).performClick();
        assertEquals("http://127.0.0.1:8090/media/ent/502.mp4", playing());
    }

    /** Switching to the YouTube player is kept as the default; the missing YouTube service offers its install, and "no" goes back to the main player. */
    @Test
    public void youtubePlayerMissingOffersTheInstall() throws Exception {
        openCategory(1);
        clickVideo(0);
        // The icon stores the YouTube player as the default in AppSettings, while the clicked
        // video keeps playing in the main player.
        activity.findViewById(R.id.change_player_icon).performClick();
        assertTrue(AppSettings.isYoutubeDefaultPlayer(activity));
        assertEquals("http://127.0.0.1:8090/media/ent/503.mp4", playing());

        // the clip's end plays the next video, a YouTube one
        passUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The cast is to the support AlertDialog, the kind the install prompt is built as.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.install_youtube), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Declining the install leaves the main player fragment attached to the screen.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        later(1000);
        assertTrue(player().isAdded());
    }
}
