/*
 * Drives the TV screen through Robolectric on a landscape television-sized device and checks what
 * the user would see and hear. setUp starts the app with an active login; openTv then reaches the
 * screen through the menu's TV button, lets its posted work run, and keeps the fragment found in
 * the content frame. The helpers read state back from the channel list's adapter, the category
 * buttons, text views and the player's current media. Other helpers drive popup menus and password
 * dialogs through Robolectric's shadows. The assertions rest on the portal's answers: five
 * channels across News, Sport, Movies and PopCorn, and a programme guide cached under "news".
 */
package com.cylenex.iptv.fragments;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextClock;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.core.RecordDatabase;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.data.PasswordInputView;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.epg.Epg;
import com.cylenex.iptv.models.fav.FavItem;
import com.cylenex.iptv.navigation.MenuPresenter;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.later;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.press;
import static com.cylenex.iptv.AppTestSupport.recreate;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TV screen and its panels: categories, channel list and its menu, infobar, guide, full screen and zapping. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class TvFragmentTest {
    /**
     * Reassigned in the recreation test to the activity that recreate returns, so that later
     * lookups reach the new window and not the destroyed one.
     */
    private MainActivity activity;
    /**
     * Set only by openTv, so a test that reads it must call openTv first or it is still null.
     */
    private TvFragment tv;

    /**
     * The login is placed after the app starts but before any screen opens, so the TV screen loads
     * with an active account.
     */
    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        activity.sharedObject.setLogin(activeLogin());
        // the portal's login carries the distributor's text, which the header shows
        activity.sharedObject.getLogin().setSms("");
    }

    /** The menu's TV button, as the user reaches the screen; its delayed steps run. */
    private void openTv() throws Exception {
        // The menu is shown and idled first, as the user reaches the TV button through it, and
        // only then is the button clicked.
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        activity.findViewById(R.id.button_tv).performClick();
        idle();
        later(1000);
        // Read only after the waits; the cast fails if anything other than the TV screen sits in
        // the content frame.
        tv = (TvFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /**
     * Reads the adapter, not the laid-out rows, so every channel the current filter keeps is
     * listed in order, for example News One then Al Akhbar for News.
     */
    private List<String> shown() {
        ListView list = activity.findViewById(R.id.channel_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Channel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Button texts in child order, compared with whole expected lists, for example News, Sport,
     * Movies and PopCorn when PopCorn is allowed.
     */
    private List<String> categories() {
        RadioGroup group = activity.findViewById(R.id.categories_radio_group);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * indexOf gives -1 for a hidden category, and getChildAt(-1) returns null, so the test fails
     * when it uses the button and not here.
     */
    private RadioButton category(String name) {
        RadioGroup group = activity.findViewById(R.id.categories_radio_group);
        return (RadioButton) group.getChildAt(categories().indexOf(name));
    }

    /** Types into the password dialog shown last and confirms. */
    private static void enterPassword(String password) throws InterruptedException {
        // getLatestDialog is the last dialog created, so call this straight after the step that
        // opens the password prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((PasswordInputView) dialog.findViewById(R.id.passwordInputView)).setText(password);
        dialog.findViewById(R.id.positiveButton).performClick();
        idle();
    }

    private String playing() {
        // The cast assumes the player holds a channel; any other media makes it throw.
        return ((Channel) tv.getPlayerFragment().getPlayerController().getMedia()).getName();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Calls the listener directly with the position as both position and id; getChildAt needs that
     * row to be laid out. The popup returned is the latest one, which the listener is expected to
     * have built.
     */
    private PopupMenu longPress(int position) {
        ListView list = activity.findViewById(R.id.channel_list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Depth-first: the view itself is checked first, then each child in turn; for a plain view the
     * loop condition ends at once.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips showing the menu and invokes its listener directly; findItem returns null for an item
     * the menu lacks.
     */
    private static void choose(PopupMenu menu, int item) throws InterruptedException {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    /** J15: the screen loads the channels, restores the last watched one and plays it, with its panels around. */
    @Test
    public void tvScreenRestoresTheLastChannelAndPlaysIt() throws Exception {
        // Saved before the screen opens so it can restore them: channel id "3" at list position 1,
        // which the test expects to be Al Akhbar, the second News row.
        activity.lifecycleHelper.putString("last_watched_channel_id", "3");
        activity.lifecycleHelper.putInt("SELECTED_CHANNEL_POSITION", 1);
        openTv();

        // All five channels are loaded even though News shows only two.
        assertEquals(5, activity.sharedObject.getChannels().size());
        assertEquals("Al Akhbar", activity.appState.getSelectedChannel().getName());
        assertEquals("Al Akhbar", playing());
        assertEquals(Arrays.asList("News One", "Al Akhbar"), shown());
        assertTrue(category("News").isChecked());
        assertTrue(tv.getChildFragmentManager().findFragmentByTag("fragment_actions").isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.frame_infobar).getVisibility());
        // The audio-only player must be an instance separate from the video player.
        assertNotSame(tv.getPlayerFragment(), tv.audioPlayer);
    }

    /** J15: back from a screen opened over it (the records), the panels and the player are shown again. */
    @Test
    public void panelsComeBackAfterAScreenOpenedOverTv() throws Exception {
        openTv();
        // The records screen is opened over the TV screen; back and a one-second wait return to
        // it.
        tv.showRecords();
        idle();
        activity.onBackPressed();
        later(1000);

        assertEquals(tv, activity.getSupportFragmentManager().findFragmentById(R.id.frame_content));
        // Each panel frame must hold exactly one child, so the panels were neither lost nor added
        // a second time on return.
        for (int frame : new int[]{R.id.frame_player, R.id.audio_player, R.id.frame_categories, R.id.frame_channels}) {
            assertEquals(1, ((ViewGroup) activity.findViewById(frame)).getChildCount());
        }
        assertEquals(Arrays.asList("News One", "Al Akhbar"), shown());
        assertEquals("News One", playing());
    }

    /** J15: a recreation (a configuration change) on the TV screen starts again from the splash instead of crashing. */
    @Test
    public void recreationOnTvStartsAgainFromTheSplash() throws Exception {
        openTv();
        // recreate hands back a new activity, which must replace the field before any lookup.
        activity = recreate();
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SplashFragment);
    }

    /** J16: one button a category, which shows its channels; PopCorn needs the adult setting, the account's permission and the password. */
    @Test
    public void categoriesFilterAndPopcornNeedsPermissionAndPassword() throws Exception {
        // PopCorn needs all three conditions set here: the adult setting, the login's popcorn flag
        // set to 1, and a stored password.
        AppSettings.setPopcorn(activity, true);
        AppSettings.setPassword(activity, "123456");
        activity.sharedObject.getLogin().setPopcorn(1);
        openTv();
        assertEquals(Arrays.asList("News", "Sport", "Movies", "PopCorn"), categories());

        category("Sport").performClick();
        idle();
        assertEquals("Sport", activity.appState.getSelectedCategory().getName());
        assertEquals(Arrays.asList("Sport Arena"), shown());

        category("PopCorn").performClick();
        idle();
        // A wrong password leaves Sport selected; only the right one on the second attempt
        // switches to PopCorn's single channel.
        enterPassword("654321");
        assertEquals("Sport", activity.appState.getSelectedCategory().getName());
        category("PopCorn").performClick();
        idle();
        enterPassword("123456");
        assertEquals(Arrays.asList("PopCorn 1"), shown());
    }

    /** J16: without the account's permission no PopCorn; a long press locks a category with the password, and locked ones are hidden. */
    @Test
    public void forbiddenAndLockedCategoriesAreHidden() throws Exception {
        AppSettings.setPopcorn(activity, true);
        // With the setting on but the account's flag at 0, no PopCorn button is built.
        activity.sharedObject.getLogin().setPopcorn(0);
        openTv();
        assertEquals(Arrays.asList("News", "Sport", "Movies"), categories());

        category("Movies").performLongClick();
        idle();
        enterPassword("123456"); // the first one sets the password
        assertTrue(new RecordDatabase(activity).isCategoryLocked("Movies"));
        // The categories are rebuilt only on return from the records screen; after it Movies, now
        // locked, is missing as well.
        AppSettings.setPopcorn(activity, false);
        tv.showRecords();
        idle();
        activity.onBackPressed();
        later(1000);
        assertEquals(Arrays.asList("News", "Sport"), categories());
    }

    /** J17: a click plays the channel and keeps its position; the list follows the category and the language. */
    @Test
    public void channelListClickPlaysAndTheListFollowsCategoryAndLanguage() throws Exception {
        openTv();
        ListView list = activity.findViewById(R.id.channel_list);
        // The second row is Al Akhbar; the short wait lets the play step run, and the position
        // saved is 1.
        shadowOf(list).performItemClick(1);
        later(100);
        assertEquals("Al Akhbar", playing());
        assertEquals(1, activity.lifecycleHelper.getInt("SELECTED_CHANNEL_POSITION"));

        category("Sport").performClick();
        idle();
        // Each media-next press moves to another language: the first gives English with only News
        // One, the next keeps only Al Akhbar.
        press(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("English", activity.appState.getSelectedLanguage().getName());
        assertEquals(Arrays.asList("News One"), shown());
        press(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(Arrays.asList("Al Akhbar"), shown());
    }

    /** J18: the channel menu: favourite through the server, time-shift, audio only for a second track, lock with the password. */
    @Test
    public void channelMenuFavouriteTimeShiftAudioAndLock() throws Exception {
        openTv();
        // The favourite toggle goes through the server, so the wait of 100 ms lets the answer
        // arrive before the channel flag and the favourites list are read.
        choose(longPress(0), R.id.toggle_fav_action);
        later(100);
        Channel newsOne = activity.sharedObject.getChannels().get(0);
        assertTrue(newsOne.isFav());
        List<String> favourites = new ArrayList<>();
        for (FavItem item : activity.sharedObject.getFavItemList()) {
            // Favourite items carry their ids as additional properties; News One's is "1".
            favourites.add(String.valueOf(item.getAdditionalProperties().get("itemid")));
        }
        assertTrue(favourites.contains("1"));

        PopupMenu menu = longPress(0);
        // News One's menu hides the audio item, while Sport's first channel shows it, so the item
        // depends on the channel's tracks.
        assertFalse(menu.getMenu().findItem(R.id.audio_channel_action).isVisible());
        choose(menu, R.id.toggle_time_shift_action);
        // The time-shift choice opens a dialog whose view tree must contain that prompt.
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Enter Time By Seconds"));

        category("Sport").performClick();
        idle();
        assertTrue(longPress(0).getMenu().findItem(R.id.audio_channel_action).isVisible());

        // Locks Sport's first channel, whose id is "2", after the password is entered.
        choose(longPress(0), R.id.lock_channel_action);
        enterPassword("123456");
        assertTrue(new RecordDatabase(activity).isChannelLocked("2"));
        // Leaving Sport and coming back rebuilds its list, and its only channel is now locked, so
        // the list is empty.
        category("News").performClick();
        idle();
        category("Sport").performClick();
        idle();
        assertEquals(new ArrayList<String>(), shown());
    }

    /** J19 and J21: back goes full screen with the infobar for five seconds; digits zap (four at most); fast forward and rewind step through the list. */
    @Test
    public void fullScreenInfobarZappingAndChannelUpDown() throws Exception {
        openTv();
        // On the TV screen back goes full screen: the header is hidden and the infobar is shown.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.appState.isFullScreen());
        assertTrue(activity.fragmentNavigator.findFragment("fragment_header").isHidden());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_infobar).getVisibility());
        // The channel number is padded to four digits, so channel 1 shows as "0001".
        assertEquals("0001", text(R.id.infobar_channel_number));
        assertEquals("News One", text(R.id.infobar_channel_name));
        assertEquals("English - News", text(R.id.infobar_language_category));
        // Finds the programme whose span holds the current time; a later match overwrites an
        // earlier one, and if none matches the next assertion throws.
        long now = System.currentTimeMillis();
        Epg onAir = null;
        for (Epg epg : activity.sharedObject.getEpgs().get("news")) {
            if (epg.start_ut <= now && now <= epg.stop_ut) onAir = epg;
        }
        assertEquals(onAir.getNameByLang(activity), text(R.id.title_epg_tv));
        // The infobar hides after five seconds; 5100 ms leaves a margin past that.
        later(5100);
        assertEquals(View.GONE, activity.findViewById(R.id.frame_infobar).getVisibility());

        // Keys 1, 2, 3, 4 fill the four allowed digits, and the fifth key starts a new entry, so
        // the number shown is "2".
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2}) {
            press(activity, key);
        }
        assertEquals("2", tv.getPlayerFragment().getChannelNumber().getText().toString());
        // After the entry delay channel 2, Sport Arena, plays; key 9 then finds no channel and
        // Sport Arena keeps playing.
        later(2100);
        assertEquals("Sport Arena", playing());
        assertEquals("Sport Arena", text(R.id.infobar_channel_name));
        press(activity, KeyEvent.KEYCODE_9);
        later(2100);
        assertEquals("Sport Arena", playing());

        // the list is the one of the category the zapped channel belongs to; the last one plays from list position 0
        press(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Sport holds one channel, so fast forward stays on Sport Arena.
        assertEquals("Sport Arena", playing());
        category("News").performClick();
        idle();
        press(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Back in News, fast forward moves to Al Akhbar and rewind returns to News One.
        assertEquals("Al Akhbar", playing());
        press(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals("News One", playing());

        // The centre key leaves full screen and shows the header again.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(activity.appState.isFullScreen());
        assertTrue(activity.fragmentNavigator.findFragment("fragment_header").isVisible());
    }

    /** J17: with a channel locked and hidden, the playing channel's own row is the marked one. */
    @Test
    public void playingRowIsMarkedWithALockedChannelHidden() throws Exception {
        // News One is locked before the screen opens, so Al Akhbar is the only row, at position 0,
        // while it is the channel restored and playing.
        new RecordDatabase(activity).toggleChannelLock("1");
        activity.lifecycleHelper.putString("last_watched_channel_id", "3");
        openTv();
        assertEquals(Arrays.asList("Al Akhbar"), shown());
        ListView list = activity.findViewById(R.id.channel_list);
        View row = list.getAdapter().getView(0, null, list).findViewById(R.id.music_list_item_container);
        // Its row must carry the pressed selector, showing the mark follows the playing channel
        // and not a fixed list position.
        assertEquals(R.drawable.selector_music_list_view_item_pressed, shadowOf(row.getBackground()).getCreatedFromResId());
    }

    /** J19: the infobar's clocks keep the device's time zone. */
    @Test
    public void infobarClocksKeepTheDeviceZone() throws Exception {
        // The default zone is saved and restored in finally, so other tests in the same JVM keep
        // their zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            openTv();
            press(activity, KeyEvent.KEYCODE_BACK);
            String clockZone = ((TextClock) activity.findViewById(R.id.infobar_time)).getTimeZone();
            // The clock's zone id is passed back through TimeZone, and the ID that results must be
            // the zone set above.
            assertEquals("Europe/Berlin", TimeZone.getTimeZone(clockZone).getID());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** J19: zapping to a channel with no programme on air shows none, not the previous channel's. */
    @Test
    public void infobarShowsNoProgrammeForAChannelWithoutOne() throws Exception {
        openTv();
        press(activity, KeyEvent.KEYCODE_BACK);
        // The News channel has a programme on air, so the title starts out filled.
        assertFalse(text(R.id.title_epg_tv).isEmpty());
        // Key 4 zaps to Cinema Plus after the entry delay; title and duration must both be
        // cleared, not left from News One.
        press(activity, KeyEvent.KEYCODE_4);
        later(2100);
        assertEquals("Cinema Plus", text(R.id.infobar_channel_name));
        assertEquals("", text(R.id.title_epg_tv));
        assertEquals("", text(R.id.duration_epg_tv));
    }

    /** J19: a guide already asked for is not asked again: the infobar shows the cached programme. */
    @Test
    public void infobarTakesTheCachedProgramme() throws Exception {
        openTv();
        long now = System.currentTimeMillis();
        // A programme that started one second ago and runs for an hour, parsed by Jackson and
        // cached under "news" before back is pressed.
        Epg cached = new ObjectMapper().readValue("{\"start_ut\": " + (now - 1000) + ", \"stop_ut\": " + (now + 3600000)
                + ", \"name\": {\"en\": \"Cached Show\"}}", Epg.class);
        activity.sharedObject.putEpgs("news", new ArrayList<>(Arrays.asList(cached)));
        press(activity, KeyEvent.KEYCODE_BACK);
        // The infobar shows the cached title, so the cache is read before any request.
        assertEquals("Cached Show", text(R.id.title_epg_tv));
    }

    /** J20: the guide key shows seven days and the chosen day's programmes, the one on air marked; no guide, a toast. */
    @Test
    public void guideShowsSevenDaysAndTheChosenDaysProgrammes() throws Exception {
        openTv();
        // The guide opens after two waits of 800 ms.
        press(activity, KeyEvent.KEYCODE_GUIDE);
        later(800);
        later(800);
        EpgsFragmentDialog dialog = null;
        // The dialog is found among the activity's fragments; if it is missing it stays null and
        // getView throws.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EpgsFragmentDialog) dialog = (EpgsFragmentDialog) f;
        }
        // The loading screen must be gone once the guide has shown.
        assertNull(activity.fragmentNavigator.findFragment("fragment_loading"));
        RecyclerView days = dialog.getView().findViewById(R.id.list_day);
        RecyclerView programmes = dialog.getView().findViewById(R.id.list_epgs);
        assertEquals(7, days.getAdapter().getItemCount());
        // countOn matches on day of month only, which is unambiguous within the guide's seven
        // days.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals(countOn(today), programmes.getAdapter().getItemCount());
        int onAir = 0;
        for (int i = 0; i < programmes.getAdapter().getItemCount(); i++) {
            // Each position is bound into a fresh holder of view type 0, and rows whose marker is
            // visible are counted; exactly one is on air.
            RecyclerView.ViewHolder row = programmes.getAdapter().createViewHolder(programmes, 0);
            programmes.getAdapter().bindViewHolder(row, i);
            onAir += row.itemView.findViewById(R.id.iv).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, onAir);

        // nextDay shows tomorrow's programmes; Calendar.add rolls over the end of a month, so the
        // expected day stays right.
        dialog.nextDay();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(countOn(tomorrow.get(Calendar.DAY_OF_MONTH)), programmes.getAdapter().getItemCount());
        dialog.dismiss();
        idle();

        // Cinema Plus has no guide
        category("Movies").performClick();
        idle();
        // Cinema Plus is the first Movies row; with no guide the guide key gives the no_epg toast
        // instead of a dialog.
        shadowOf((ListView) activity.findViewById(R.id.channel_list)).performItemClick(0);
        assertEquals("Cinema Plus", playing());
        press(activity, KeyEvent.KEYCODE_GUIDE);
        assertEquals(activity.getString(R.string.no_epg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the "news" programmes whose start falls on that day of month, read in the default
     * time zone.
     */
    private int countOn(int day) {
        int count = 0;
        Calendar calendar = Calendar.getInstance();
        for (Epg epg : activity.sharedObject.getEpgs().get("news")) {
            calendar.setTimeInMillis(epg.start_ut);
            count += calendar.get(Calendar.DAY_OF_MONTH) == day ? 1 : 0;
        }
        return count;
    }
}
