package com.cylenex.iptv.fragments;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.MenuPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class SeriesBrowseFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        Login login = activeLogin();
        login.setSms("");
        activity.sharedObject.setLogin(login);
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        activity.findViewById(R.id.button_tvseries).performClick();
        idle();
    }

    private String shown() {
        RecyclerView list = activity.findViewById(R.id.series_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            names.append(((TextView) item.findViewById(R.id.series_name)).getText())
                    .append(item.findViewById(R.id.series_fav).getVisibility() == View.VISIBLE ? "*" : "").append('|');
        }
        TextView msg = activity.findViewById(R.id.series_msg);
        return names + (msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : "");
    }

    private String categories() {
        RadioGroup group = activity.findViewById(R.id.categories_radio_group);
        StringBuilder names = new StringBuilder();
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            names.append(button.getText()).append(button.isChecked() ? "*" : "").append('|');
        }
        return names.toString();
    }

    private static void menu(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError(title);
    }

    /** J32: the series button loads the list from the portal: categories, the chosen one's posters in four columns; sort and the genre filter. */
    @Test
    public void seriesButtonShowsTheServersSeriesByCategory() throws Exception {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SeriesBrowseFragment);
        assertEquals("Drama|Kids*|", categories());
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.series_list)).getLayoutManager()).getSpanCount());
        assertEquals("Space Cadets|", shown());

        activity.findViewById(R.id.categories_radio_group).findViewById(100).requestFocus();   // Drama
        idle();
        assertEquals("Harbour Town|", shown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the spinners listen a second after the screen shows
        Spinner genres = activity.findViewById(R.id.change_genre_spinner);
        genres.setSelection(((ArrayAdapter<String>) genres.getAdapter()).getPosition("Science fiction"));
        idle();
        assertEquals("The list is empty.", shown());
    }

    /** J32: a long press favourites a series on the server, the favourites view shows it alone; search and the language popup. */
    @Test
    public void favouritesSearchAndLanguage() throws Exception {
        ((RecyclerView) activity.findViewById(R.id.series_list)).getChildAt(0).performLongClick();
        idle();
        assertEquals("Space Cadets*|", shown());
        assertTrue(activity.sharedObject.getFavItemList().stream().anyMatch(f -> "3".equals(String.valueOf(f.getAdditionalProperties().get("itemtype")))
                && "202".equals(String.valueOf(f.getAdditionalProperties().get("itemid")))));

        activity.findViewById(R.id.categories_radio_group).findViewById(100).requestFocus();   // Drama
        idle();
        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("Space Cadets*|", shown());
        assertEquals("", categories());
        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("Drama*|Kids|", categories());

        activity.findViewById(R.id.open_search_tv).performClick();
        idle();
        ((EditText) activity.playerManager.getPopup().getContentView().findViewById(R.id.search_input)).setText("Harb");
        idle();
        assertEquals("Harbour Town|", shown());

        activity.findViewById(R.id.open_search_tv).requestFocus();   // off the categories, in the action bar
        activity.findViewById(R.id.change_language_tv).performClick();   // hidden on this screen: ButtonHandler's path
        ((GridView) activity.playerManager.getPopup().getContentView()).performItemClick(null, 2, 0);   // All, English, Arabic
        idle();
        assertEquals("Kids*|", categories());
        assertEquals("Space Cadets*|", shown());
    }
}
