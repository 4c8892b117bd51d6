/*
 * Drives the series browse screen and the series detail screen the way a user does: the series
 * button from the visible menu, focus on a category, clicks and long clicks on posters, and the
 * detail screen's buttons. shown, categories and episodes flatten what is on screen into strings
 * such as "Harbour Town*|", so one assertion checks names, favourite stars and the empty message
 * together. favourite reads the portal's last favourites answer held in sharedObject, so it
 * confirms what the server holds and not just the star. Most steps are followed by idle, so the
 * requests and list updates they start have run before the next check.
 */
package com.cylenex.iptv.fragments;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.MenuPresenter;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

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

/** The series screen (SeriesBrowseFragment, SeriesesFragment, ActionsFragment) and its detail (SeriesDetailFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class SeriesBrowseFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        Login login = activeLogin();
        activity.sharedObject.setLogin(login);
        // The menu is made visible first so the tvseries button can be clicked to open the browse
        // screen.
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        activity.findViewById(R.id.button_tvseries).performClick();
        idle();
    }

    /** The grid's names, a "*" where the favourite star shows, then the message if one shows. */
    private String shown() {
        // Only attached child views are read, so posters scrolled out of the grid are not listed.
        RecyclerView list = activity.findViewById(R.id.series_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            names.append(((TextView) item.findViewById(R.id.series_name)).getText())
                    .append(item.findViewById(R.id.series_fav).getVisibility() == View.VISIBLE ? "*|" : "|");
        }
        TextView msg = activity.findViewById(R.id.series_msg);
        // The message is appended only when it is visible; an empty grid, for example, gives "The
        // list is empty.".
        return names + (msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : "");
    }

    private String categories() {
        RadioGroup group = activity.findViewById(R.id.categories_radio_group);
        StringBuilder names = new StringBuilder();
        // The null check gives "" when the category group is absent, as in the favourites view.
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            names.append(button.getText()).append(button.isChecked() ? "*|" : "|");
        }
        return names.toString();
    }

    /** Whether the portal's last favourites answer holds the series. */
    private boolean favourite(String id) {
        // Both values go through String.valueOf, so an item type or id stored as a number matches
        // the same as one stored as text. Item type "3" marks the series entries.
        return activity.sharedObject.getFavItemList().stream().anyMatch(f -> "3".equals(String.valueOf(f.getAdditionalProperties().get("itemtype")))
                && id.equals(String.valueOf(f.getAdditionalProperties().get("itemid"))));
    }

    private void drama() throws Exception {
        // Focusing the radio button with id 100 is what selects the Drama category; no click is
        // needed.
        activity.findViewById(R.id.categories_radio_group).findViewById(100).requestFocus();
        idle();
    }

    /** Opens "Harbour Town" (Drama) as a click on its poster does. */
    private void openHarbourTown() throws Exception {
        drama();
        ((RecyclerView) activity.findViewById(R.id.series_list)).getChildAt(0).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SeriesDetailFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));   // the lists go back to their first rows
    }

    private String episodes() {
        ListView list = activity.findViewById(R.id.episodes_group);
        StringBuilder names = new StringBuilder();
        // Reads only the rows attached to the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.episode_name_tv)).getText()).append('|');
        }
        return names.toString();
    }

    /** J32: the series button loads the list from the portal: categories, the chosen one's posters in four columns; the genre filter. */
    @Test
    public void seriesButtonShowsTheServersSeriesByCategory() throws Exception {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SeriesBrowseFragment);
        // Kids is checked on arrival, so its series, Space Cadets, fills the four-column grid.
        assertEquals("Drama|Kids*|", categories());
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.series_list)).getLayoutManager()).getSpanCount());
        assertEquals("Space Cadets|", shown());

        drama();
        assertEquals("Harbour Town|", shown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the spinners listen a second after the screen shows
        Spinner genres = activity.findViewById(R.id.change_genre_spinner);
        // The spinner is set to the adapter's position for the genre's label. No Drama series has
        // that genre, so the grid empties and shows the message.
        genres.setSelection(((ArrayAdapter<String>) genres.getAdapter()).getPosition("Science fiction"));
        idle();
        assertEquals("The list is empty.", shown());
    }

    /** J32: a long press favourites a series on the server, the favourites view shows it alone; search and the language popup. */
    @Test
    public void favouritesSearchAndLanguage() throws Exception {
        ((RecyclerView) activity.findViewById(R.id.series_list)).getChildAt(0).performLongClick();
        idle();
        // Space Cadets, the first Kids poster, gets its star, and the server's list holds id 202.
        assertEquals("Space Cadets*|", shown());
        assertTrue(favourite("202"));

        drama();
        // In the favourites view the category group is gone and only the starred series shows.
        // Leaving it restores the groups, with Drama checked because drama() chose it.
        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("Space Cadets*|", shown());
        assertEquals("", categories());
        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("Drama*|Kids|", categories());

        activity.findViewById(R.id.open_search_tv).performClick();
        idle();
        ((EditText) activity.appState.getPopup().getContentView().findViewById(R.id.search_input)).setText("Harb");
        idle();
        assertEquals("Harbour Town|", shown());

        activity.findViewById(R.id.open_search_tv).requestFocus();   // off the categories, in the action bar
        activity.findViewById(R.id.change_language_tv).performClick();   // hidden on this screen: ButtonHandler's path
        ((GridView) activity.appState.getPopup().getContentView()).performItemClick(null, 2, 0);   // All, English, Arabic
        idle();
        // With the third language chosen, only Kids remains, and Space Cadets keeps its star.
        assertEquals("Kids*|", categories());
        assertEquals("Space Cadets*|", shown());
    }

    /** J33: the details, seasons and episodes from the portal; a chosen subtitle and episode play in the main player. */
    @Test
    public void episodeWithSubtitlePlaysInTheMainPlayer() throws Exception {
        openHarbourTown();
        // The detail screen shows the series from the portal: its two seasons and the first
        // season's two episodes.
        assertEquals("Harbour Town", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Life in a small harbour town.", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.seasons_group)).getCount());
        assertEquals("Arrival|The Storm|", episodes());

        ((GridView) activity.findViewById(R.id.series_subtitles_group)).performItemClick(null, 0, 0);   // English
        ((ListView) activity.findViewById(R.id.episodes_group)).performItemClick(null, 1, 0);
        // Subtitle 0 and episode 1 are chosen before play; the main PlayerFragment then holds The
        // Storm, and the selected subtitle stays English.
        activity.findViewById(R.id.series_button_play).performClick();
        // The 100 ms advance lets the fragment switch finish before the frame is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertEquals("The Storm", ((Episode) player.getPlayerController().getMedia()).getName());
        assertEquals("English", activity.appState.getSelectedSubtitle().getLanguage());
    }

    /** J33: description dialog, trailer note, favourite on the server; the second season's episode queued on the second player by OK held on play. */
    @Test
    public void descriptionTrailerFavouriteAndEpisodeQueue() throws Exception {
        openHarbourTown();
        // The description opens a dialog with the full text, which is dismissed so it does not
        // cover the next steps.
        activity.findViewById(R.id.description).performClick();
        assertEquals("Life in a small harbour town.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.series_button_trailer).performClick();
        // With no trailer, the trailer button only shows a toast.
        assertEquals("There are no trailers under the current program.", ShadowToast.getTextOfLatestToast());

        Button favorite = activity.findViewById(R.id.series_button_favorite);
        favorite.performClick();
        idle();
        // After the add, the button offers removal and the portal's answer holds 201; the selected
        // series stays Harbour Town.
        assertEquals(activity.getString(R.string.remove_fav), favorite.getText().toString());
        assertTrue(favourite("201"));
        assertEquals("Harbour Town", activity.appState.getSelectedSeries().getName());

        ListView seasons = activity.findViewById(R.id.seasons_group);
        // Choosing the second season replaces the episodes with its only one, New Tide.
        seasons.performItemClick(seasons.getChildAt(1), 1, 1);
        idle();
        assertEquals("New Tide|", episodes());
        ((ListView) activity.findViewById(R.id.episodes_group)).performItemClick(null, 0, 0);
        // Choosing an episode moves focus to play, so the key events below reach it.
        assertTrue(activity.findViewById(R.id.series_button_play).isFocused());
        // DPAD_CENTER down and up go through the view root one second apart, which is a long
        // press. It opens PlayerFragment2 with the episode queued, not PlayerFragment.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // held: a long press
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof PlayerFragment2);
        Field source = BetterVideoPlayer.class.getDeclaredField("source");
        source.setAccessible(true);
        // The player's private source field shows the queued link, episode/2021.mp4, after New
        // Tide was chosen.
        assertEquals("http://127.0.0.1:8090/media/episode/2021.mp4", String.valueOf(source.get(activity.findViewById(R.id.better_player))));
    }

    /** J33: a series made a favourite in the grid opens as one; favourite removes it on the server, and again adds it. */
    @Test
    public void favouriteFromTheGridIsRemovedInTheDetail() throws Exception {
        drama();
        RecyclerView list = activity.findViewById(R.id.series_list);
        // The long press in the grid makes Harbour Town a favourite before the detail opens, so
        // the detail starts with the remove label.
        list.getChildAt(0).performLongClick();   // Harbour Town
        idle();
        assertTrue(favourite("201"));
        list.getChildAt(0).performClick();
        idle();
        Button favorite = activity.findViewById(R.id.series_button_favorite);
        assertEquals(activity.getString(R.string.remove_fav), favorite.getText().toString());
        // Each press toggles the server favourite, the button label and the detail's star: the
        // first press removes and hides it, the second adds and shows it again.
        favorite.performClick();
        idle();
        assertFalse(favourite("201"));
        assertEquals(activity.getString(R.string.add_fav), favorite.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.series_detail_fav).getVisibility());
        favorite.performClick();
        idle();
        assertTrue(favourite("201"));
        assertEquals(activity.getString(R.string.remove_fav), favorite.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.series_detail_fav).getVisibility());
    }

    /** J33: a long press on play is taken as handled, so no click follows it into the main player as well. */
    @Test
    public void longPressOnPlayIsHandled() throws Exception {
        openHarbourTown();
        ((ListView) activity.findViewById(R.id.episodes_group)).performItemClick(null, 0, 0);
        // performLongClick returning true means a listener took the long press, so no click
        // follows; the screen must still end on PlayerFragment2, not PlayerFragment.
        assertTrue(activity.findViewById(R.id.series_button_play).performLongClick());
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof PlayerFragment2);
    }
}
