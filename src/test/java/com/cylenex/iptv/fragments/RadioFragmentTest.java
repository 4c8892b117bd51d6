/*
 * Tests the radio screen, opened as ButtonHandler opens it, and checks the playing radio's link
 * through the embedded player fragment. openRadio can be called again to reopen the screen; it
 * refreshes the radio and list fields, so later helpers read the new screen. click, names and
 * playing act on whichever list and fragment openRadio last found. The tests cover playing and
 * stopping by click, favourites and their refusal, search, next and previous, and the play key.
 */
package com.cylenex.iptv.fragments;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.input.ButtonHandler;
import com.cylenex.iptv.models.radio.Radio;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.press;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class RadioFragmentTest {
    private MainActivity activity;
    private RadioFragment radio;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        activity.sharedObject.setLogin(activeLogin());
        openRadio();
    }

    /**
     * A bare View carrying the button_radio id is enough for ButtonHandler.onClick, so no real
     * menu button is needed. The one-second looper advance lets the screen finish showing before
     * the fragment and list are looked up.
     */
    private void openRadio() throws Exception {
        View button = new View(activity);
        button.setId(R.id.button_radio);
        ButtonHandler.getInstance(activity).onClick(button, "");
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        radio = (RadioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        list = activity.findViewById(R.id.music_list);
    }

    private void click(int position) throws Exception {
        // The row view comes from the adapter and the position doubles as the row id; the idle
        // then lets the click's work run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Joins the names of every adapter item with commas, e.g. "Radio One,Radio Tarab". It reads
     * getCount, so rows that are not on screen count too.
     */
    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            names.append(names.length() > 0 ? "," : "").append(((Radio) list.getItemAtPosition(i)).getName());
        }
        return names.toString();
    }

    private String playing() {
        return radio.getPlayerFragment().getPlayerController().player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** J35: a click plays the radio and it is opened again next time; a click on the playing radio stops it. */
    @Test
    public void clickPlaysTheRadioAndAClickOnItStops() throws Exception {
        assertEquals("Radio One", names());
        press(activity, KeyEvent.KEYCODE_MEDIA_NEXT); // English
        press(activity, KeyEvent.KEYCODE_MEDIA_NEXT); // Arabic
        ListView categories = activity.findViewById(R.id.category_list);
        categories.requestFocus();
        // Selecting the second row of the focused category list switches the radios to that
        // category.
        categories.setSelection(1); // Music
        idle();
        assertEquals("Radio Tarab", names());
        click(0);
        assertEquals("http://127.0.0.1:8090/media/radio/402.mp3", playing());

        click(0);
        // A click on the playing radio releases the player, leaving the controller's player null.
        assertNull(radio.getPlayerFragment().getPlayerController().player);

        // Reopening shows the last chosen radio again: it stays the selected radio and its
        // category's list is shown.
        openRadio();
        assertEquals("Radio Tarab", activity.appState.getSelectedRadio().getName());
        assertEquals("Radio Tarab", names());
    }

    /** Favourites (long press, red key), the search, next and previous through the player's buttons, and the play key's stop. */
    @Test
    public void favouritesSearchNextPreviousAndStop() throws Exception {
        // The long press is sent to the listener directly, with no row view, and marks the first
        // radio as a favourite once the request has run.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        assertTrue(((Radio) list.getItemAtPosition(0)).isFav());
        // Red toggles the favourites-only view: the first press shows only the one favourite, and
        // the second press turns the view off.
        press(activity, KeyEvent.KEYCODE_PROG_RED);
        assertEquals("Radio One", names());
        press(activity, KeyEvent.KEYCODE_PROG_RED);

        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        ((EditText) activity.appState.getPopup().getContentView().findViewById(R.id.search_input)).setText("radio");
        idle();
        assertEquals("Radio One,Radio Tarab", names());
        activity.appState.getPopup().dismiss();
        click(0);
        // From Radio One (401), next plays 402 and previous returns to 401.
        activity.findViewById(R.id.custom_exo_next).performClick();
        idle();
        assertEquals("http://127.0.0.1:8090/media/radio/402.mp3", playing());
        activity.findViewById(R.id.custom_exo_prev).performClick();
        idle();
        assertEquals("http://127.0.0.1:8090/media/radio/401.mp3", playing());

        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(radio.getPlayerFragment().isPlaying());
    }

    /** A favourite the server refuses, for a radio it does not know, does not stay marked. */
    @Test
    public void aRefusedFavouriteIsNotKept() throws Exception {
        Radio unknown = (Radio) list.getItemAtPosition(0);
        // The row object itself is changed, so the long press below sends a favourite for id 999,
        // which the server refuses, and the mark is cleared again.
        unknown.setId("999");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        assertFalse(unknown.isFav());
    }
}
