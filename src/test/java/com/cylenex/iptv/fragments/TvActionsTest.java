/*
 * Exercises the TV screen under Robolectric: every test opens it behind an active login and reads
 * the channel list, the header text, the shared popup and stored settings to check language
 * stepping, search, favourites, full-screen behaviour and the long-press channel menu. Channel
 * names and links asserted here are those the test portal serves. Time shift and the audio track
 * are checked on the player itself, where awaitPlayback steps the main looper one task at a time
 * and reads the buffer-before-playback value by reflection.
 */
package com.cylenex.iptv.fragments;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.language.Language;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.HomePresenter;
import com.cylenex.iptv.navigation.MenuPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cylenex.iptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The TV screen's actions: language, search, favourites, and the channel menu's time shift and audio track. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class TvActionsTest {
    private MainActivity activity;
    private ListView list;

    /** The TV screen as the menu's TV button opens it, behind an active login. */
    private static MainActivity openTv(Login login) throws Exception {
        newProcess();
        MainActivity activity = startApp();
        activity.sharedObject.setLogin(login);
        // The menu is made visible before showHome, then each step is idled so its transaction
        // runs.
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        HomePresenter.getInstance(activity).showHome();
        idle();
        // A second idle runs the tasks the first pass posted, so the channel list is filled when
        // openTv returns.
        idle();
        return activity;
    }

    /** Types into the input dialog that is showing and confirms it; the dialog answers on a later turn of the main thread. */
    private static void answer(String text) {
        // The input is the first child of the dialog's custom frame, so it is reached by position
        // rather than by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Before
    public void setUp() throws Exception {
        activity = openTv(activeLogin());
        // Kept for the whole test; filtering changes what it lists, not the view itself.
        list = activity.findViewById(R.id.channel_list);
    }

    private List<String> shownChannels() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Names are read in adapter order, so the assertions check order as well as
            // membership.
            names.add(((Channel) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.header_language)).getText().toString();
    }

    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    // The channel menu of a row in the list, opened by a long press, and one of its items chosen
    private void channelMenu(int position, int item) throws InterruptedException {
        // Calls the long-click listener directly with the position also as the id; getChildAt
        // needs that row to be laid out.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item must be visible in this channel's menu before it is chosen.
        assertTrue(menu.getMenu().findItem(item).isVisible());
        menu.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static String playing(PlayerFragment player) {
        // Null when the controller has no player, otherwise the URI of its current media item.
        return player.getPlayerController().player == null ? null
                : player.getPlayerController().player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    // Runs the main thread's tasks one at a time until the player plays the expected link with the expected buffer
    // before start (in ExoPlayer's load control): the portal's media bytes don't decode, and the player's error
    // handler replays its last media at once
    private static String awaitPlayback(PlayerFragment player, String expected) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String seen = "";
        // At most 3000 rounds; the last value seen is returned, so a failed match shows what was
        // playing.
        for (int i = 0; i < 3000 && !seen.equals(expected); i++) {
            if (looper.isIdle()) {
                // Sleeps briefly when nothing is queued, so work finishing elsewhere can post the
                // next task.
                Thread.sleep(2);
            } else {
                looper.runOneTask();
            }
            Object target = player.getPlayerController().player;
            // Follows the private chain from the controller's player down to the load control's
            // buffer value; a null at any step leaves target null and seen empty, and a missing
            // field name throws NoSuchFieldException.
            for (String name : new String[]{"player", "internalPlayer", "loadControl", "bufferForPlaybackUs"}) {
                Field field = target == null ? null : target.getClass().getDeclaredField(name);
                target = field == null ? null : get(field, target);
            }
            // For example a link with 30000000 microseconds of buffer gives the link, a space and
            // 30000000.
            seen = target == null ? "" : playing(player) + " " + target;
        }
        return seen;
    }

    private static Object get(Field field, Object target) throws IllegalAccessException {
        // Lets reflection read fields that aren't public.
        field.setAccessible(true);
        return field.get(target);
    }

    /** J22: the language popup offers the languages holding the current category; next/previous step through all. */
    @Test
    public void languagePopupAndNextPreviousLanguage() throws Exception {
        assertEquals("Live TV - All", header());
        assertEquals(Arrays.asList("News One", "Al Akhbar"), shownChannels());

        click(R.id.change_language_tv);
        PopupWindow popup = activity.appState.getPopup();
        GridView grid = (GridView) popup.getContentView();
        // The popup lists three languages for the current category, Arabic at index 2.
        assertEquals(3, grid.getCount());
        assertEquals("Arabic", ((Language) grid.getItemAtPosition(2)).getName());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        idle();
        assertFalse(popup.isShowing());
        assertEquals("Live TV - Arabic", header());
        assertEquals(Arrays.asList("Al Akhbar"), shownChannels());
        // Picking a language keeps the stored category.
        assertEquals("News", AppSettings.getSelectedCategory(activity));

        press(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Live TV - French", header());
        assertEquals(Arrays.asList("Cinema Plus"), shownChannels());
        // French is the last language, so a further NEXT stays on it; stepping doesn't wrap.
        press(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Live TV - French", header());
        press(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Live TV - Arabic", header());
    }

    /** J23: typing in the search popup lists the channels whose names hold the text, across categories. */
    @Test
    public void searchPopupFiltersChannelsByName() throws Exception {
        click(R.id.open_search_tv);
        EditText input = activity.appState.getPopup().getContentView().findViewById(R.id.search_input);
        // "SPORT" finds "Sport Arena", so matching ignores case, while the header shows the text
        // as typed.
        input.setText("SPORT");
        idle();
        assertEquals(Arrays.asList("Sport Arena"), shownChannels());
        assertEquals("Live TV - Search results:SPORT", header());

        // Clearing the search brings back the All list and header.
        input.setText("");
        idle();
        assertEquals(Arrays.asList("News One", "Al Akhbar"), shownChannels());
        assertEquals("Live TV - All", header());
    }

    /** J24: the favourites button lists only the favourite channels, and a second press lists all again. */
    @Test
    public void favouritesFilterShowsOnlyFavourites() throws Exception {
        // Marks the selected channel as a favourite, so the favourites list holds just that one.
        click(R.id.toggle_favorite);
        click(R.id.show_favorites_tv);
        assertEquals(Arrays.asList(activity.appState.getSelectedChannel().getName()), shownChannels());
        assertEquals("Live TV - Favorite channels", header());
        assertEquals("Show all", ((TextView) activity.findViewById(R.id.show_favorites_tv)).getText().toString());

        // The second press restores the button's text and the full list.
        click(R.id.show_favorites_tv);
        assertEquals("Favorites", ((TextView) activity.findViewById(R.id.show_favorites_tv)).getText().toString());
        assertEquals(Arrays.asList("News One", "Al Akhbar"), shownChannels());
    }

    /** The TV screen's popups and filter are held back in full screen. */
    @Test
    public void fullScreenHoldsBackPopupsAndFilter() throws Exception {
        // BACK on the TV screen here enters full screen.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.appState.isFullScreen());
        click(R.id.change_language_tv);
        click(R.id.open_search_tv);
        // Neither button opened a popup.
        assertNull(activity.appState.getPopup());
        click(R.id.show_favorites_tv);
        assertFalse(activity.appState.isFavoritesMode());
    }

    /** J25: time shift asks for seconds, gets the channel's link from the portal and plays it with that buffer. */
    @Test
    public void timeShiftPlaysTheExtractedLinkWithBuffer() throws Exception {
        PlayerFragment player = ((TvFragment) activity.fragmentNavigator.findFragment("fragment_tv")).getPlayerFragment();
        channelMenu(0, R.id.toggle_time_shift_action);
        // An empty answer is refused with cant_empty, and a non-number with "Error Format", before
        // any link is requested.
        answer("");
        idle();
        assertEquals(activity.getString(R.string.cant_empty), ShadowToast.getTextOfLatestToast());
        channelMenu(0, R.id.toggle_time_shift_action);
        answer("ten");
        idle();
        assertEquals("Error Format", ShadowToast.getTextOfLatestToast());

        channelMenu(0, R.id.toggle_time_shift_action);
        answer("30");
        // The seconds entered become the buffer in microseconds: 30 s gives 30000000.
        String expected = "http://127.0.0.1:8090/media/channel/1.ts 30000000";
        assertEquals(expected, awaitPlayback(player, expected));
        // A channel without a pid plays its own link
        channelMenu(1, R.id.toggle_time_shift_action);
        answer("5");
        // This channel plays its own link; 5 s gives 5000000.
        expected = "http://127.0.0.1:8090/media/channel/3.ts 5000000";
        assertEquals(expected, awaitPlayback(player, expected));
    }

    /** J26: the audio track plays on the audio player with the main player's volume down; chosen again, it stops. */
    @Test
    public void secondAudioTrackTogglesOnTheAudioPlayer() throws Exception {
        TvFragment tv = (TvFragment) activity.fragmentNavigator.findFragment("fragment_tv");
        // Searching "Sport" and closing the popup leaves that channel in row 0, and clicking it
        // plays its link.
        click(R.id.open_search_tv);
        ((EditText) activity.appState.getPopup().getContentView().findViewById(R.id.search_input)).setText("Sport");
        idle();
        activity.appState.getPopup().dismiss();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("http://127.0.0.1:8090/media/channel/2.ts", playing(tv.getPlayerFragment()));

        channelMenu(0, R.id.audio_channel_action);
        // The audio player plays the channel's audio link, and the stored main-player value drops
        // to -10.
        assertEquals("http://127.0.0.1:8090/media/channel/2-audio.ts", playing(tv.audioPlayer));
        assertEquals(-10f, AppSettings.getAudioExo(activity), 0f);
        channelMenu(0, R.id.audio_channel_action);
        // Choosing the item again stops the audio player and stores 0.5.
        assertNull(playing(tv.audioPlayer));
        assertEquals(0.5f, AppSettings.getAudioExo(activity), 0f);
    }
}
