package com.cylenex.iptv.fragments;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import com.cylenex.iptv.data.AppSettings;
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
public class VodFragmentTest {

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
        activity.findViewById(R.id.button_vod).performClick();
        idle();
    }

    private String shown() {
        RecyclerView list = activity.findViewById(R.id.vod_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.vod_name)).getText()).append('|');
        }
        return names.toString();
    }

    private String categories() {
        RadioGroup group = activity.findViewById(R.id.categories_radio_group);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            names.append(button.getText()).append(button.isChecked() ? "*" : "").append('|');
        }
        return names.toString();
    }

    /** J29: the VOD button loads the list from the portal; categories, and the chosen one's posters in four columns. */
    @Test
    public void vodButtonShowsTheServersVodsByCategoryInFourColumns() throws Exception {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof VodFragment);
        assertEquals("Drama|Comedy*|Action|", categories());
        RecyclerView list = activity.findViewById(R.id.vod_list);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Laugh Out|", shown());
    }

    private RadioButton category(String name) {
        RadioGroup group = activity.findViewById(R.id.categories_radio_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().equals(name)) return (RadioButton) group.getChildAt(i);
        }
        throw new AssertionError(name);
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

    /** J30: a category and the year spinner narrow the grid, the sort menu orders it, a long press favourites a VOD on the server, the favourites view shows it alone. */
    @Test
    public void filtersSortAndFavourites() throws Exception {
        category("Drama").requestFocus();
        idle();
        assertEquals("Paris Nights|The Long Road|", shown());   // the saved sort: newest first

        activity.findViewById(R.id.change_new_tv).performClick();
        menu("sort by Name");
        menu("Z-A");
        idle();
        assertEquals("The Long Road|Paris Nights|", shown());
        assertEquals("Name", AppSettings.getSortOrder(activity).first);

        RecyclerView list = activity.findViewById(R.id.vod_list);
        list.getChildAt(0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.vod_fav).getVisibility());
        assertTrue(activity.sharedObject.getFavItemList().toString(), activity.sharedObject.getFavItemList().stream()
                .anyMatch(f -> "101".equals(String.valueOf(f.getAdditionalProperties().get("itemid")))));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the spinners listen a second after the screen shows
        Spinner years = activity.findViewById(R.id.change_year_spinner);
        years.setSelection(((ArrayAdapter<String>) years.getAdapter()).getPosition("2022"));
        idle();
        assertEquals("Paris Nights|", shown());


        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("The Long Road|", shown());
        assertEquals("Show all", ((TextView) activity.findViewById(R.id.show_favorites_tv)).getText().toString());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.categories_layout)).getChildCount());
    }

    private String message() {
        TextView msg = activity.findViewById(R.id.vods_msg);
        return msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : "";
    }

    /** J30: the language popup, search, "Add New", and the favourites view with none, then left again. */
    @Test
    public void languageSearchNewAndEmptyFavourites() throws Exception {
        activity.findViewById(R.id.open_search_tv).requestFocus();   // off the categories, in the action bar
        activity.findViewById(R.id.change_language_tv).performClick();   // hidden on this screen: ButtonHandler's path
        GridView languages = (GridView) activity.playerManager.getPopup().getContentView();
        languages.performItemClick(null, 2, 0);   // All, English, Arabic, French
        idle();
        assertEquals("Action*|", categories());
        assertEquals("Desert Star|", shown());

        activity.findViewById(R.id.open_search_tv).performClick();
        idle();
        EditText search = activity.playerManager.getPopup().getContentView().findViewById(R.id.search_input);
        search.setText("Road");
        idle();
        assertEquals("", shown());   // the search stays in the category
        assertEquals("The list is empty.", message());
        search.setText("Star");
        idle();
        assertEquals("Desert Star|", shown());

        activity.findViewById(R.id.change_new_tv).performClick();
        menu("Add New");   // added in the last ten days: none
        idle();
        assertEquals("", shown());

        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("No favorites yet. Open an item and choose Add to favorites.", message());
        activity.findViewById(R.id.show_favorites_tv).performClick();
        idle();
        assertEquals("Action*|", categories());
        assertEquals("Desert Star|", shown());
    }
}
