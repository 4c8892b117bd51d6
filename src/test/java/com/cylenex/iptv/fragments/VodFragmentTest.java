/*
 * Drives the VOD screen and its detail screen through Robolectric on a television-sized landscape
 * device. setUp starts the app with an active login and clicks the menu's VOD button, so every
 * test begins on the grid the portal's list fills. The helpers flatten what is shown into strings:
 * poster names joined by "|" with "*" for a favourite star and any message appended, and category
 * buttons with "*" for the checked one. Favourites are checked in the list the portal last
 * answered, so each add or remove goes through the server. Sort choices and the language popup are
 * driven through the latest popup and the activity's app state.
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
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.vodinfo.VodInfo;
import com.cylenex.iptv.navigation.MenuPresenter;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.press;
import static com.cylenex.iptv.AppTestSupport.recreate;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VOD screen (VodFragment, VodsFragment, ActionsFragment) and its detail (VodDetailFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class VodFragmentTest {

    /**
     * Replaced by the activity that recreate returns, since later lookups must reach the new one.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        // The login is placed before the VOD button is clicked, so the screen's load has an active
        // account.
        Login login = activeLogin();
        activity.sharedObject.setLogin(login);
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        activity.findViewById(R.id.button_vod).performClick();
        idle();
    }

    /** The grid's names, a "*" where the favourite star shows, then the message if one shows. */
    private String shown() {
        // Only laid-out posters are read, not the adapter, so posters off screen are not listed.
        RecyclerView list = activity.findViewById(R.id.vod_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.vod_name)).getText())
                    .append(list.getChildAt(i).findViewById(R.id.vod_fav).getVisibility() == View.VISIBLE ? "*|" : "|");
        }
        TextView msg = activity.findViewById(R.id.vods_msg);
        // An empty grid with its message gives just the message, for example "The list is empty.".
        return names + (msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : "");
    }

    private String categories() {
        RadioGroup group = activity.findViewById(R.id.categories_radio_group);
        StringBuilder names = new StringBuilder();
        // With the category group absent the loop never runs and the result is empty, as in the
        // favourites view.
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            names.append(button.getText()).append(button.isChecked() ? "*|" : "|");
        }
        return names.toString();
    }

    /**
     * Clicks every item of the latest popup whose title matches; no match does nothing, so call it
     * straight after the popup opens.
     */
    private static void menu(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
    }

    /** Whether the portal's last favourites answer holds the VOD. */
    private boolean favourite(String id) {
        // Type "2" and the id must both match; String.valueOf turns a missing property into
        // "null", which matches no id.
        return activity.sharedObject.getFavItemList().stream().anyMatch(f -> "2".equals(String.valueOf(f.getAdditionalProperties().get("itemtype")))
                && id.equals(String.valueOf(f.getAdditionalProperties().get("itemid"))));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the detail screen of the grid's poster at that position, as a click on it does. */
    private void open(int position) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.vod_list)).getChildAt(position).performClick();
        idle();
        // Fails here at once if the click did not reach the detail screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof VodDetailFragment);
    }

    /** J29: the VOD button loads the list from the portal; categories, and the chosen one's posters in four columns. */
    @Test
    public void vodButtonShowsTheServersVodsByCategoryInFourColumns() throws Exception {
        // Comedy is checked, the grid has four columns, and only its poster Laugh Out shows.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof VodFragment);
        assertEquals("Drama|Comedy*|Action|", categories());
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.vod_list)).getLayoutManager()).getSpanCount());
        assertEquals("Laugh Out|", shown());
    }

    /** J30: a category narrows the grid, the sort menu orders it, a long press favourites a VOD on the server, the favourites view shows it alone. */
    @Test
    public void filtersSortAndFavourites() throws Exception {
        // Focus on the button, not a click, is what changes the category here.
        activity.findViewById(R.id.categories_radio_group).findViewById(100).requestFocus();   // Drama
        idle();
        assertEquals("Paris Nights|The Long Road|", shown());   // the saved sort: newest first

        // Name Z-A reverses the newest-first order and saves "Name" as the sort key.
        activity.findViewById(R.id.change_new_tv).performClick();
        menu("sort by Name");
        menu("Z-A");
        idle();
        assertEquals("The Long Road|Paris Nights|", shown());
        assertEquals("Name", AppSettings.getSortOrder(activity).first);

        ((RecyclerView) activity.findViewById(R.id.vod_list)).getChildAt(0).performLongClick();
        idle();
        // The long press stars the first poster and adds its id, 101, to the portal's favourites.
        assertEquals("The Long Road*|Paris Nights|", shown());
        assertTrue(favourite("101"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the spinners listen a second after the screen shows
        Spinner years = activity.findViewById(R.id.change_year_spinner);
        // The year spinner is set through its adapter's position of "2022", which leaves only
        // Paris Nights.
        years.setSelection(((ArrayAdapter<String>) years.getAdapter()).getPosition("2022"));
        idle();
        assertEquals("Paris Nights|", shown());

        // The favourites view keeps only starred VODs, hides the categories and renames its button
        // "Show all".
        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("The Long Road*|", shown());
        assertEquals("Show all", text(R.id.show_favorites_tv));
        assertEquals("", categories());
    }

    /** J30: the language popup, search, "Add New", and the favourites view with none, then left again. */
    @Test
    public void languageSearchNewAndEmptyFavourites() throws Exception {
        activity.findViewById(R.id.open_search_tv).requestFocus();   // off the categories, in the action bar
        activity.findViewById(R.id.change_language_tv).performClick();   // hidden on this screen: ButtonHandler's path
        ((GridView) activity.appState.getPopup().getContentView()).performItemClick(null, 2, 0);   // All, English, Arabic, French
        // The language choice leaves only Action, with Desert Star as its single poster.
        idle();
        assertEquals("Action*|", categories());
        assertEquals("Desert Star|", shown());

        // The search filters as the text changes, with no submit; "Road" finds nothing because The
        // Long Road is outside Action.
        activity.findViewById(R.id.open_search_tv).performClick();
        idle();
        EditText search = activity.appState.getPopup().getContentView().findViewById(R.id.search_input);
        search.setText("Road");
        idle();
        assertEquals("The list is empty.", shown());   // the search stays in the category
        search.setText("Star");
        idle();
        assertEquals("Desert Star|", shown());

        activity.findViewById(R.id.change_new_tv).performClick();
        menu("Add New");   // added in the last ten days: none
        idle();
        assertEquals("The list is empty.", shown());

        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        // An empty favourites view shows its own message in place of the grid.
        assertEquals("No favorites yet. Open an item and choose Add to favorites.", shown());
        // A second click leaves the favourites view and restores the category and grid.
        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("Action*|", categories());
        assertEquals("Desert Star|", shown());
    }

    /** After a recreation (a configuration change) a poster and the language popup open in the new activity. */
    @Test
    public void posterAndLanguagePopupOpenAfterARecreation() throws Exception {
        open(0);
        for (int i = 0; i < 3; i++) {
            press(activity, KeyEvent.KEYCODE_BACK);   // to the detail's VOD screen, the menu, and from it
        }
        // After the recreation the VOD screen is reached again through the menu of the new
        // activity.
        activity = recreate();
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        activity.findViewById(R.id.button_vod).performClick();
        idle();
        activity.findViewById(R.id.change_language_tv).performClick();
        // The popup must be built on the new activity, not the one destroyed by the recreation.
        assertEquals(activity, activity.appState.getPopup().getContentView().getContext());
        activity.appState.getPopup().dismiss();
        open(0);
        assertEquals("Laugh Out", text(R.id.vod_detail_name));
    }

    /** J31: a poster opens its details from the portal, the description follows the chosen language, play starts the main player with the chosen subtitle. */
    @Test
    public void posterOpensDetailsAndPlayPlaysIt() throws Exception {
        activity.findViewById(R.id.categories_radio_group).findViewById(100).requestFocus();   // Drama
        idle();
        // Drama lists newest first, so position 1 is The Long Road.
        open(1);   // The Long Road, after the newer Paris Nights
        assertEquals("The Long Road", text(R.id.vod_detail_name));
        // The duration is shown as hours, minutes and seconds: 110 minutes gives "01:50:00".
        assertEquals("01:50:00", text(R.id.vod_detail_duration));
        assertEquals("A long journey home.", text(R.id.vod_detail_description));

        ((Spinner) activity.findViewById(R.id.list_info_language)).setSelection(2);   // ar, en, fr, pt
        idle();
        // The description follows the language chosen, and the choice is saved as "fr".
        assertEquals("Un long voyage.", text(R.id.vod_detail_description));
        assertEquals("fr", AppSettings.getInfoLanguage(activity));

        Spinner subtitles = activity.findViewById(R.id.listsubtitle);
        assertEquals(3, subtitles.getCount());   // the "no subtitle" entry, English, French
        // Entry 2 is French, after the no-subtitle entry and English.
        subtitles.setSelection(2);
        idle();

        activity.findViewById(R.id.button_play).performClick();
        // The wait of 100 ms and the idle after it let the play step replace the detail with the
        // main player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        // The player holds VOD 101 with the French subtitle selected.
        assertEquals("101", ((VodInfo) player.getPlayerController().getMedia()).getId());
        assertEquals("French", activity.appState.getSelectedSubtitle().getLanguage());
    }

    /** J31: no trailer gives a note; favourite adds and removes on the server; OK held on play plays in the second player. */
    @Test
    public void trailerFavouriteAndSecondPlayer() throws Exception {
        open(0);   // Laugh Out
        activity.findViewById(R.id.button_trailer).performClick();
        // Laugh Out has no trailer, so the trailer button gives a toast.
        assertEquals("There are no trailers under the current program.", ShadowToast.getTextOfLatestToast());

        Button favorite = activity.findViewById(R.id.button_favorite);
        // Each click goes through the server: the first adds 102 and the button offers removal,
        // the second removes it and offers adding again.
        favorite.performClick();
        idle();
        assertEquals(activity.getString(R.string.remove_fav), favorite.getText().toString());
        assertTrue(favourite("102"));
        favorite.performClick();
        idle();
        assertEquals(activity.getString(R.string.add_fav), favorite.getText().toString());
        assertFalse(favourite("102"));
        // Toggling the favourite keeps the selected VOD unchanged.
        assertEquals("Laugh Out", activity.appState.getSelectedVod().getName());

        // Play holds focus, so the centre key goes to it; a key down, a one-second wait and a key
        // up make a held press.
        assertTrue(activity.findViewById(R.id.button_play).isFocused());
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // held: a long press
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof PlayerFragment2);
        // The player's private "source" field is read by reflection to get the address it was
        // given for VOD 102.
        Field source = BetterVideoPlayer.class.getDeclaredField("source");
        source.setAccessible(true);
        assertEquals("http://127.0.0.1:8090/media/vod/102.mp4", String.valueOf(source.get(activity.findViewById(R.id.better_player))));
    }

    /** J31: a VOD made a favourite in the grid opens as one; favourite removes it on the server, and again adds it. */
    @Test
    public void favouriteFromTheGridIsRemovedInTheDetail() throws Exception {
        ((RecyclerView) activity.findViewById(R.id.vod_list)).getChildAt(0).performLongClick();   // Laugh Out
        idle();
        // The long press on Laugh Out adds it as a favourite before its detail opens.
        assertTrue(favourite("102"));
        open(0);
        Button favorite = activity.findViewById(R.id.button_favorite);
        assertEquals(activity.getString(R.string.remove_fav), favorite.getText().toString());
        favorite.performClick();
        idle();
        assertFalse(favourite("102"));
        assertEquals(activity.getString(R.string.add_fav), favorite.getText().toString());
        // The detail's star hides when the favourite is removed and shows again when it is added.
        assertEquals(View.GONE, activity.findViewById(R.id.detail_fav).getVisibility());
        favorite.performClick();
        idle();
        assertTrue(favourite("102"));
        assertEquals(activity.getString(R.string.remove_fav), favorite.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_fav).getVisibility());
    }

    /** J31: a long press on play is taken as handled, so no click follows it into the main player as well. */
    @Test
    public void longPressOnPlayIsHandled() throws Exception {
        open(0);
        // performLongClick returns true only when the long press was consumed, and the content
        // then holds the second player alone.
        assertTrue(activity.findViewById(R.id.button_play).performLongClick());
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof PlayerFragment2);
    }
}
