/*
 * Robolectric tests of the music screen in a landscape television configuration. setUp starts the
 * app with an active login and opens music through ButtonHandler, keeping the MusicFragment found
 * in the content frame and its track list. Tests change the language with the media previous and
 * next keys and the category through the D-pad selection, then click tracks. names turns the list
 * into text and playing reads the player's current URI. openMusic can be called again to reopen
 * the screen and refresh both fields, which is how tests check what is restored.
 */
package com.cylenex.iptv.fragments;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.input.ButtonHandler;
import com.cylenex.iptv.models.music.Music;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MusicFragmentTest {
    private MainActivity activity;
    /**
     * Set by openMusic and replaced on each call, so after a reopen or a recreation it belongs to
     * the new screen.
     */
    private MusicFragment music;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        activity.sharedObject.setLogin(activeLogin());
        openMusic();
    }

    private void openMusic() throws Exception {
        // A new View given the music button's id is passed to ButtonHandler.onClick, which opens
        // the section as the menu button would.
        View button = new View(activity);
        button.setId(R.id.button_music);
        ButtonHandler.getInstance(activity).onClick(button, "");
        idle();
        // After idle, the main looper is advanced by one second so the screen's delayed work runs
        // before the fragment and the list are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        music = (MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        list = activity.findViewById(R.id.music_list);
    }

    private void click(ListView listView, int position) throws Exception {
        // The row view is built from the adapter, so rows that have not been laid out can still be
        // clicked; idle then lets the click's work finish.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        idle();
    }

    /** The category under the D-pad's selection applies at once, as on the remote. */
    private void chooseCategory(int position) throws Exception {
        ListView categories = activity.findViewById(R.id.category_list);
        // Focus goes to the category list first; setSelection then moves the selection as the
        // D-pad does, and the screen reacts to it without a click.
        categories.requestFocus();
        categories.setSelection(position);
        idle();
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // The names are joined with commas and no spaces, so two tracks give "Oud
            // Evening,Chanson" and an empty list gives "".
            names.append(names.length() > 0 ? "," : "").append(((Music) list.getItemAtPosition(i)).getName());
        }
        return names.toString();
    }

    private String playing() {
        // Throws a NullPointerException when the player or its media item is missing, so call it
        // only after a track has been clicked.
        return music.getPlayerFragment().getPlayerController().player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** J34: the first track's language and category are listed; a click plays the track, and it is opened again next time. */
    @Test
    public void clickPlaysTheTrackAndItIsRestoredNextTime() throws Exception {
        assertEquals("Morning Song", names());
        press(activity, KeyEvent.KEYCODE_MEDIA_NEXT); // next language: Arabic
        chooseCategory(1); // Classic
        assertEquals("Oud Evening", names());
        click(list, 0);
        assertEquals("http://127.0.0.1:8090/media/music/302.mp3", playing());

        // Reopening rebuilds the screen; the expected selection is read back from appState, which
        // keeps it across the reopen.
        openMusic();
        assertEquals("Oud Evening", activity.appState.getSelectedMusic().getName());
        assertEquals("Arabic", activity.appState.getSelectedLanguage().getName());
        assertEquals("Classic", activity.appState.getSelectedCategory().getName());
        assertEquals("Oud Evening", names());
    }

    /** The player's next and previous buttons step through the list and stop at its ends; a click on the playing track expands the player, BACK collapses it. */
    @Test
    public void nextPreviousAndTheExpandedPlayer() throws Exception {
        press(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS); // previous language: All
        chooseCategory(1);
        // With the All language and the second category, two tracks are listed.
        assertEquals("Oud Evening,Chanson", names());
        click(list, 0);
        View next = activity.findViewById(R.id.custom_exo_next);
        View previous = activity.findViewById(R.id.custom_exo_prev);
        next.performClick();
        idle();
        assertEquals("http://127.0.0.1:8090/media/music/303.mp3", playing());
        // Next on the last track keeps it playing: the list's end stops the step.
        next.performClick();
        idle();
        assertEquals("http://127.0.0.1:8090/media/music/303.mp3", playing());
        previous.performClick();
        idle();
        assertEquals("http://127.0.0.1:8090/media/music/302.mp3", playing());

        // A click on the track already playing expands the player, which hides the list and moves
        // focus to the player view.
        click(list, 0);
        assertFalse(list.isShown());
        assertTrue(music.getPlayerFragment().getPlayerView().hasFocus());
        // pausing acts through the controls on screen
        music.getPlayerFragment().getPlayerView().showController();
        // The pause goes through the controller, and play-when-ready being false is how the paused
        // state is read.
        music.getPlayerFragment().getPlayerController().pause();
        assertFalse(music.getPlayerFragment().getPlayerController().player.getPlayWhenReady());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(list.isShown());
    }

    /** After a recreation (a configuration change) a click on a track plays it in the new activity. */
    @Test
    public void clickPlaysTheTrackAfterARecreation() throws Exception {
        click(list, 0);
        press(activity, KeyEvent.KEYCODE_BACK);
        // recreate returns a new activity, so openMusic must follow to point music and list at the
        // new screen.
        activity = recreate();
        openMusic();
        click(list, 0);
        assertEquals("http://127.0.0.1:8090/media/music/301.mp3", playing());
    }

    /** A track that came without a language is found again in the list. */
    @Test
    public void aTrackWithoutLanguageIsFoundAgain() throws Exception {
        press(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        chooseCategory(1);
        // The languages are cleared on the tracks held in sharedObject after the list has already
        // been filtered.
        for (Music track : activity.sharedObject.getMusics()) {
            track.setLanguage(null);
        }
        click(list, 1);
        // The yellow key opens the search popup that appState holds.
        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        ((EditText) activity.appState.getPopup().getContentView().findViewById(R.id.search_input)).setText("n");
        idle();
        // "n" occurs in all three names, so the whole list shows, and the clicked Chanson is found
        // again at position 2.
        assertEquals("Morning Song,Oud Evening,Chanson", names());
        assertEquals(2, list.getSelectedItemPosition());
    }

    /** A long press makes a track a favourite on the server; the favourites filter and the search narrow the list. */
    @Test
    public void favouritesAndSearch() throws Exception {
        press(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        chooseCategory(1);
        // The long click is called directly on the listener with no view, for position 1, which is
        // Chanson in this list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        idle();
        assertTrue(((Music) list.getItemAtPosition(1)).isFav());
        // The first click shows only favourites; the second turns that filter off again before the
        // search.
        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("Chanson", names());
        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();

        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        PopupWindow popup = activity.appState.getPopup();
        ((EditText) popup.getContentView().findViewById(R.id.search_input)).setText("song");
        idle();
        // "song" matches "Morning Song" in spite of the capital S, so the search ignores case; the
        // other names do not contain it.
        assertEquals("Morning Song", names());
    }

    /** The play key after a return from the home screen, which released the player, leaves the screen as it is. */
    @Test
    public void playKeyAfterAReturnFromHome() throws Exception {
        click(list, 0);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pause, stop, restart, start and resume are called in the order the system uses when the
        // user goes home and comes back.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
        // The play/pause key arrives after the player has been released, and the list must stay
        // shown with no expanded player.
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(list.isShown());
    }
}
