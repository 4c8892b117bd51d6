/*
 * Robolectric tests of the main menu and the header, run in a landscape television configuration.
 * Each test starts from a new process with an active login whose SMS text is set, makes the menu
 * visible through MenuPresenter, and then clicks buttons or presses keys. Checks read the fragment
 * in the content frame, the section number in appState, the focused view and the header's text
 * views. The helpers content and text always read the activity field, so after recreate that field
 * must be reassigned before they are used.
 */
package com.cylenex.iptv.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.app;
import static com.cylenex.iptv.AppTestSupport.focused;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.press;
import static com.cylenex.iptv.AppTestSupport.recreate;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main menu and the header above the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MenuAndHeaderTest {
    /**
     * Reassigned when a test recreates the activity, so the helpers look up views in the one that
     * is shown.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        Login login = activeLogin();
        // This text is what the header's SMS view shows and what its dialog repeats.
        login.setSms("Hello from the distributor");
        activity.sharedObject.setLogin(login);
    }

    /** J13: each of the seven buttons opens its section; back on the menu, focus is on that section's button. */
    @Test
    public void menuButtonsOpenTheirSections() throws Exception {
        // Last the TV, where back on a television goes between full screen and the lists
        int[] buttons = {R.id.button_vod, R.id.button_tvseries, R.id.button_music, R.id.button_radio,
                R.id.button_entertainment, R.id.button_settings, R.id.button_tv};
        String[] tags = {"fragment_vod", "fragment_series", "fragment_music", "fragment_radio",
                "TAG_FRAGMENT_ENTERAINMENT", "fragment_settings", "fragment_tv"};
        // The buttons, tags and sections arrays are matched by index, so an entry added to one
        // must be added to the other two at the same position.
        int[] sections = {2, 5, 4, 3, 7, 6, 1};
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        // When the menu first shows, the TV button holds the focus.
        assertEquals(R.id.button_tv, focused(activity.getWindow().getDecorView()).getId());
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(tags[i], content().getTag());
            assertEquals(sections[i], activity.appState.getCurrentSection());
            // No BACK follows the last button, so the loop ends on the TV screen.
            if (i == buttons.length - 1) {
                break;
            }
            // BACK from a section returns the content frame to the menu, and focus comes back to
            // the button that opened it; the message names the section when this fails.
            press(activity, KeyEvent.KEYCODE_BACK);
            assertEquals("after " + tags[i], "fragment_menu", content().getTag());
            assertEquals(buttons[i], focused(activity.getWindow().getDecorView()).getId());
        }
    }

    /** After a recreation (a configuration change) the buttons open their sections in the new activity. */
    @Test
    public void menuButtonsOpenTheirSectionsAfterARecreation() throws Exception {
        // Sections are opened in the first activity before the recreation, so the new activity
        // starts after the menu and presenters have already been used.
        open(R.id.button_vod, "fragment_vod");
        open(R.id.button_music, "fragment_music");
        // open and content work through the field, so it must take the new activity; the old
        // activity's views are no longer the ones on screen.
        activity = recreate();
        open(R.id.button_vod, "fragment_vod");
        open(R.id.button_music, "fragment_music");
        open(R.id.button_tv, "fragment_tv");
    }

    /** Opens a section from the menu, then goes back to the menu and from it. */
    private void open(int button, String tag) throws Exception {
        // open shows the menu itself, so calls can follow one another after the two BACK presses
        // of the previous call.
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        activity.findViewById(button).performClick();
        idle();
        assertEquals(tag, content().getTag());
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_BACK);
    }

    /** J14: clock, date, the portal's temperature, the network icon, the SMS, the section title and the settings icon. */
    @Test
    public void headerShowsTheTimeWeatherNetworkAndSms() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active before the menu shows, so the header picks the
        // Wi-Fi icon.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The window manager shows the window: the clocks tick only in a shown one
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();

        // Robolectric's clock is the one the app reads, so the expected text is built from the
        // same moment; the header splits it into a date view and a time view, and they are joined
        // here with a space.
        Date now = new Date(ShadowSystem.currentTimeMillis());
        assertEquals(new SimpleDateFormat("EEE dd MMM hh:mm a", Locale.ENGLISH).format(now), text(R.id.date) + " " + text(R.id.time));
        assertEquals("21°", text(R.id.weather_text));
        ImageView network = activity.findViewById(R.id.network_icon);
        // getCreatedFromResId tells which drawable resource the icon was set from.
        assertEquals(R.drawable.ic_network_wifi, shadowOf(network.getDrawable()).getCreatedFromResId());

        assertEquals("Hello from the distributor", text(R.id.header_language));
        // A click on the SMS view shows the whole message in an AlertDialog.
        activity.findViewById(R.id.header_language).performClick();
        AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello from the distributor", shadowOf(sms).getMessage().toString());
        sms.dismiss();

        activity.findViewById(R.id.settings_icon).performClick();
        // The system settings activity is not really started: Robolectric records the intent, and
        // the test reads its action.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once the settings section opens, the same header view shows the section title in place
        // of the SMS.
        activity.findViewById(R.id.button_settings).performClick();
        idle();
        assertEquals(activity.getString(R.string.settings), text(R.id.header_language));
    }

    /** The header listens to the network while it is shown: each pause ends the listening that the resume began. */
    @Test
    public void headerListensToTheNetworkOnlyWhileResumed() throws Exception {
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The count is taken after the first resume, so callbacks registered at that point are
        // included.
        int listeners = shadowOf(connectivity).getNetworkCallbacks().size();
        for (int i = 0; i < 3; i++) {
            // If a pause did not end the listening begun by the resume, each of the three rounds
            // would add one callback and the count would grow.
            app().pause().resume();
            idle();
        }
        assertEquals(listeners, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    private Fragment content() {
        // The fragment whose container is the content frame, or null when the frame is empty.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    private String text(int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
