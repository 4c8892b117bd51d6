/*
 * Drives the settings hub and its sub screens under Robolectric on a TV-sized landscape
 * configuration, with each test starting from a new process whose hub is already showing. The
 * helpers content, open and view always look up whatever fragment currently fills frame_content,
 * so after BACK or a click they see the new screen rather than a stale one. The dialog helpers act
 * on ShadowDialog's latest dialog, so each prompt has to be answered before the next one can be
 * reached. Outcomes are checked against stored AppSettings values, toasts and started activities
 * as well as against the widgets.
 */
package com.cylenex.iptv.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.data.PasswordDialog;
import com.cylenex.iptv.download.ApkFileUtils;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.update.Update;
import com.cylenex.iptv.navigation.SettingsPresenter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.press;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub and its sub screens (J39-J43), reached as the menu's settings button does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class SettingsFragmentTest {
    /**
     * Started in setUp; every helper reaches the fragment manager, stored settings and shadows
     * through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        Login login = activeLogin();
        // The login is changed before setLogin, so the shared object holds it with this start
        // date.
        login.setStartDate("20240101");
        activity.sharedObject.setLogin(login);
        // Opens the hub as the menu's settings button does; the idle that follows lets the
        // fragment transaction run, so content() finds SettingsFragment.
        SettingsPresenter.getInstance(activity).showSettings();
        idle();
        // Drops the activities started during startup, so getNextStartedActivity in the reset and
        // download tests returns only the restart or install intent.
        shadowOf(activity).clearNextStartedActivities();
    }

    private Fragment content() {
        // Looked up by container on every call, because each sub screen replaces the fragment and
        // a kept reference would go stale.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** Clicks one of the hub's buttons and returns the screen it opened. */
    private Fragment open(int button) throws Exception {
        // The click only queues the screen change; idle has to run before content() returns the
        // new fragment.
        content().getView().findViewById(button).performClick();
        idle();
        return content();
    }

    private <T> T view(int id) {
        // Unchecked generic cast: a view of the wrong type fails with ClassCastException where the
        // caller assigns it, not here.
        return (T) content().getView().findViewById(id);
    }

    /** Types into the password dialog on top and presses its OK button. */
    private void enterPassword(String password) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if no PasswordDialog is open, which catches a prompt that never appeared
        // before any text is typed.
        assertTrue(dialog instanceof PasswordDialog && dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.passwordInputView)).setText(password);
        dialog.findViewById(R.id.positiveButton).performClick();
        // Idles so the dialog's outcome (a toast, a stored password or a follow-up prompt) is in
        // place before the caller checks or answers again.
        idle();
    }

    /** Presses the positive button of the alert dialog on top. */
    private void confirm() throws Exception {
        // button1 is the AlertDialog's positive button; the same helper serves the colour picker,
        // the update question and the reset confirmation.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** J39: each of the hub's six buttons opens its sub screen, BACK returns to the hub. */
    @Test
    public void hubButtonsOpenTheSubScreens() throws Exception {
        // Paired by index with screens below: button i must open screens[i], so a new button needs
        // its fragment class at the same position.
        int[] buttons = {R.id.user_setting, R.id.general_setting, R.id.translate_setting, R.id.about_setting,
                R.id.tools_setting, R.id.button_distributer};
        Class<?>[] screens = {UserSettingsFragment.class, GeneralSettingsFragment.class, SubtitleSettingsFragment.class,
                AboutFragment.class, ToolsSettingsFragment.class, DistributerSettingFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            // Checked at the start of every round, which also proves the previous round's BACK
            // returned to the hub.
            assertTrue(content() instanceof SettingsFragment);
            assertEquals(screens[i], open(buttons[i]).getClass());
            press(activity, KeyEvent.KEYCODE_BACK);
        }
    }

    /** J40: the boxes and the two language lists are stored, and shown again when the screen reopens. */
    @Test
    public void generalSettingsAreStoredAndShownAgain() throws Exception {
        open(R.id.general_setting);
        // Start at boot is off in a new process, so the single click below turns it on.
        assertFalse(((CheckBox) view(R.id.general_start_at_boot)).isChecked());
        ((CheckBox) view(R.id.general_start_at_boot)).performClick();
        ((CheckBox) view(R.id.general_auto_back_app)).performClick();
        ((CheckBox) view(R.id.general_auto_back_tv)).performClick();
        ((Spinner) view(R.id.general_language_epg)).setSelection(2);
        ((Spinner) view(R.id.general_language_info)).setSelection(3);
        // The spinners report a selection on a later pass of the main thread, so idle comes before
        // the stored languages are read.
        idle();
        assertTrue(AppSettings.isStartOnBoot(activity));
        // These two boxes end up off after one click each, so they start checked.
        assertFalse(AppSettings.isAutoAppBackground(activity));
        assertFalse(AppSettings.isAutoLiveBackground(activity));
        // Position 2 of the EPG list stores "fr" and position 3 of the info list stores "pt".
        assertEquals("fr", AppSettings.getEpgLanguage(activity));
        assertEquals("pt", AppSettings.getInfoLanguage(activity));

        // BACK and reopen build a new GeneralSettingsFragment, so the checks below read values
        // loaded from storage, not the views just clicked.
        press(activity, KeyEvent.KEYCODE_BACK);
        open(R.id.general_setting);
        assertTrue(((CheckBox) view(R.id.general_start_at_boot)).isChecked());
        assertFalse(((CheckBox) view(R.id.general_auto_back_app)).isChecked());
        assertFalse(((CheckBox) view(R.id.general_auto_back_tv)).isChecked());
        assertEquals(2, ((Spinner) view(R.id.general_language_epg)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) view(R.id.general_language_info)).getSelectedItemPosition());
    }

    /** J41: a size and the two colours picked are stored and shown at once on the sample line. */
    @Test
    public void subtitleChoicesChangeTheSampleAndAreStored() throws Exception {
        open(R.id.translate_setting);
        TextView sample = view(R.id.translate_test);
        // The size list starts on "18"; position 7 gives 30, stored as a float and applied to the
        // sample, where at mdpi one unit is one pixel, so getTextSize is also 30.
        assertEquals("18", ((Spinner) view(R.id.general_ts)).getSelectedItem());
        ((Spinner) view(R.id.general_ts)).setSelection(7);
        idle();
        assertEquals(30f, AppSettings.getTranslateSize(activity), 0);
        assertEquals(30f, sample.getTextSize(), 0);

        // The text-colour swatch and the background swatch each open a colour picker dialog.
        int[] swatches = {R.id.general_tc, R.id.general_tbc};
        for (int swatch : swatches) {
            ((TextView) view(swatch)).performClick();
            idle();
            Dialog picker = ShadowDialog.getLatestDialog();
            // The wheel is found by walking the dialog's view tree.
            ColorPickerView wheel = findPicker(picker.getWindow().getDecorView());
            // A D-pad press moves the wheel's selection; the colour is read after it, so the test
            // compares with whatever the wheel holds rather than a fixed value.
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            int picked = wheel.getSelectedColor();
            // Confirming the picker both stores the colour and repaints the sample at once, with
            // no reopening.
            confirm();
            if (swatch == R.id.general_tc) {
                assertEquals(picked, AppSettings.getTranslateColor(activity));
                assertEquals(picked, sample.getCurrentTextColor());
            } else {
                assertEquals(picked, AppSettings.getTranslateBackgroundColor(activity));
                // The background must be a plain ColorDrawable; any other drawable type would fail
                // this cast.
                assertEquals(picked, ((ColorDrawable) sample.getBackground()).getColor());
            }
        }
    }

    /**
     * Depth-first search in child order; it returns the first ColorPickerView, or null when none
     * is found, which makes the following dispatchKeyEvent call throw NullPointerException.
     */
    private static ColorPickerView findPicker(View view) {
        if (view instanceof ColorPickerView) {
            return (ColorPickerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * J42: the adult option asks for a first password and keeps it; change password takes the old one,
     * then the new; the app lock and the YouTube player are stored; the factory reset asks the password,
     * confirms, wipes the settings but the code, and starts MainActivity anew.
     */
    @Test
    public void toolsStoreTheOptionsAndResetRestartsTheApp() throws Exception {
        open(R.id.tools_setting);
        ((CheckBox) view(R.id.general_18)).performClick();
        // With no password stored, ticking the adult box asks for a first one; six digits are
        // accepted, stored, and announced with new_pwd_success.
        enterPassword("123456");
        assertEquals(activity.getString(R.string.new_pwd_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.isPopcorn(activity));
        ((TextView) view(R.id.tools_change_pass)).performClick();
        // Change password asks twice: first the current password, then the new one.
        enterPassword("123456");
        enterPassword("654321");
        assertEquals("654321", AppSettings.getPassword(activity));

        ((CheckBox) view(R.id.general_lock_app)).performClick();
        // With a password set, ticking the lock asks for the current one before storing the
        // option.
        enterPassword("654321");
        assertTrue(AppSettings.isLockApp(activity));
        ((CheckBox) view(R.id.general_youtube_player)).performClick();
        // The YouTube player box is stored at once, with no prompt.
        assertTrue(AppSettings.isYoutubeDefaultPlayer(activity));

        // A code is stored before the reset so the test can show that the reset keeps it.
        activity.lifecycleHelper.putString("code", "4711");
        ((TextView) view(R.id.tools_reset_setting)).performClick();
        // The password is asked first; only the confirmation that follows runs the reset.
        enterPassword("654321");
        // the reset ends the process after starting MainActivity: the JVM's exit is refused here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            confirm();
        } catch (SecurityException ended) {
            // the end of the process
        } finally {
            // Removed in finally so the assertions below and later tests run without it, whatever
            // confirm throws.
            System.setSecurityManager(null);
        }
        // The reset leaves an empty password and both options off, while the stored code survives.
        assertEquals("", AppSettings.getPassword(activity));
        assertFalse(AppSettings.isPopcorn(activity));
        assertFalse(AppSettings.isLockApp(activity));
        assertEquals("4711", activity.lifecycleHelper.getCode());
        assertTrue(activity.isFinishing());
        // The restart intent the reset sends before ending the process.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * J42's password rules: a cancelled or wrong entry leaves the option as it was, box and setting, with
     * no second prompt; a short entry is refused with the dialog left open; a wrong old password changes
     * nothing.
     */
    @Test
    public void toolsPasswordRules() throws Exception {
        open(R.id.tools_setting);
        CheckBox adult = view(R.id.general_18);
        CheckBox lock = view(R.id.general_lock_app);
        // A cancelled first-password prompt: the box and the setting both stay off, and no prompt
        // is left showing.
        adult.performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.negativeButton).performClick();
        idle();
        assertFalse(adult.isChecked() || AppSettings.isPopcorn(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((TextView) view(R.id.tools_change_pass)).performClick();
        // With no password yet, change password asks for a first one directly; "123" is too short,
        // so an error toast appears, nothing is stored, and the same dialog stays open for the
        // next entry.
        enterPassword("123");
        assertEquals(activity.getString(R.string.error_pwd_meaagse), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppSettings.getPassword(activity));
        enterPassword("123456");
        ((TextView) view(R.id.tools_change_pass)).performClick();
        // A wrong current password shows the same error, closes the dialog and keeps "123456".
        enterPassword("654321");
        assertEquals(activity.getString(R.string.error_pwd_meaagse), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("123456", AppSettings.getPassword(activity));

        // Wrong passwords for the adult box and the lock leave both off, with no second prompt.
        adult.performClick();
        enterPassword("654321");
        lock.performClick();
        enterPassword("654321");
        assertFalse(adult.isChecked() || AppSettings.isPopcorn(activity));
        assertFalse(lock.isChecked() || AppSettings.isLockApp(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Cancelling the lock's prompt leaves it off.
        lock.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        idle();
        assertFalse(lock.isChecked() || AppSettings.isLockApp(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        lock.performClick();
        // A short entry keeps the prompt open, and the correct one then ticks the box and stores
        // the option.
        enterPassword("123");
        enterPassword("123456");
        assertTrue(lock.isChecked() && AppSettings.isLockApp(activity));
        adult.performClick();
        enterPassword("123");
        enterPassword("123456");
        assertTrue(adult.isChecked() && AppSettings.isPopcorn(activity));
    }

    /** J42: ticking the app lock with no password sets the first one, after a short entry too. */
    @Test
    public void toolsFirstLockPasswordAfterAShortEntry() throws Exception {
        // With no password stored, the lock's prompt sets the first password; a short entry before
        // it doesn't spoil that.
        open(R.id.tools_setting);
        CheckBox lock = view(R.id.general_lock_app);
        lock.performClick();
        enterPassword("123");
        enterPassword("123456");
        assertTrue(lock.isChecked() && AppSettings.isLockApp(activity));
        assertEquals("123456", AppSettings.getPassword(activity));
    }

    /** J43: the versions are shown; the portal's newer version is downloaded and handed to the installer. */
    @Test
    public void aboutDownloadsTheNewerVersionAndInstallsIt() throws Exception {
        open(R.id.about_setting);
        // The app version is the package's versionName, which installedVersion changes in another
        // test; the system version is Build.VERSION.RELEASE.
        assertEquals("1.0", ((TextView) view(R.id.about_app_version)).getText().toString());
        assertEquals(android.os.Build.VERSION.RELEASE, ((TextView) view(R.id.about_system_version)).getText().toString());

        ((TextView) view(R.id.check_update)).performClick();
        idle();
        // The installed version is older than the portal's, so the check asks whether to update.
        assertEquals(activity.getString(R.string.has_update_app),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        String[] told = {""};
        ((AboutFragment) content()).downloadCallback = recorder(told);
        confirm();
        // The install intent appears only after an unknown number of main-thread passes, so up to
        // ten idle rounds are tried, stopping at the first intent found.
        Intent install = null;
        for (int i = 0; i < 10 && install == null; i++) {
            idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // An APK type and a content URI from the app's file provider; the file at the upgrade path
        // must also be non-empty.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.cylenex.iptv.fileprovider", install.getData().getAuthority());
        assertTrue(new File(ApkFileUtils.getUpgradeApkPath(activity)).length() > 0);
        assertEquals(activity.getString(R.string.down_success), ShadowToast.getTextOfLatestToast());
        assertEquals("success", told[0]);
        // Handing the APK to the installer also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** J43's failure: an APK that can't be had is told with a toast and a retry, and nothing is installed. */
    @Test
    public void aboutDownloadFailureIsToldAndNothingInstalled() throws Exception {
        open(R.id.about_setting);
        ((TextView) view(R.id.check_update)).performClick();
        idle();
        // Replaced after the check has asked but before confirm, so the download uses a version
        // and a link that can't be fetched.
        activity.appState.setUpdateInfo(new ObjectMapper().readValue(
                "{\"version\": \"9.9.9\", \"path\": \"http://127.0.0.1:1/apk/update.apk\"}", Update.class));
        String[] told = {""};
        ((AboutFragment) content()).downloadCallback = recorder(told);
        confirm();
        idle();
        assertEquals(activity.getString(R.string.down_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("retry", told[0]);
        // No install intent is started and the activity keeps running.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** J43 through the hub's own update check: a failed download is told with a toast and a retry. */
    @Test
    public void hubDownloadFailureAsksForARetry() throws Exception {
        String[] told = {""};
        ((SettingsFragment) content()).updateCallback = recorder(told);
        SettingsPresenter.getInstance(activity).checkForUpdates(false);
        idle();
        activity.appState.setUpdateInfo(new ObjectMapper().readValue(
                "{\"version\": \"9.9.9\", \"path\": \"http://127.0.0.1:1/apk/update.apk\"}", Update.class));
        // Confirms the hub's update question, which starts the failing download.
        confirm();
        idle();
        assertEquals(activity.getString(R.string.down_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("retry", told[0]);
    }

    /**
     * J43: the versions are compared number by number, so the portal's 9.9.9 is above an installed
     * 1.10.0, on the About screen and in the hub's check; an installed version that is not numbers
     * is told there is no update.
     */
    @Test
    public void updateCheckComparesTheVersionsNumberByNumber() throws Exception {
        // Compared part by part, 9.9.9 against 1.10.0 is decided at the first part, 9 above 1, so
        // an update is offered.
        installedVersion("1.10.0");
        SettingsPresenter.getInstance(activity).checkForUpdates(false);
        idle();
        assertEquals(activity.getString(R.string.has_update_app), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // A version with a part that isn't a number gets the no-update message.
        installedVersion("9.9.9-beta");
        SettingsPresenter.getInstance(activity).checkForUpdates(false);
        idle();
        assertEquals(activity.getString(R.string.no_update_app), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // The same two cases are run again through the About screen's own check button.
        open(R.id.about_setting);
        installedVersion("1.10.0");
        ((TextView) view(R.id.check_update)).performClick();
        idle();
        assertEquals(activity.getString(R.string.has_update_app), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        installedVersion("9.9.9-beta");
        ((TextView) view(R.id.check_update)).performClick();
        idle();
        assertEquals(activity.getString(R.string.no_update_app), dialogMessage());
    }

    private void installedVersion(String version) {
        // Changes the versionName in the package info Robolectric's package manager holds, so the
        // next check reads it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = version;
    }

    private static String dialogMessage() {
        // android.R.id.message is the AlertDialog's message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A download callback that keeps the last thing it was told. */
    private static SettingsFragment.DownloadCallback recorder(String[] told) {
        // Each callback overwrites told[0], so it holds only the last outcome; the one-element
        // array lets the anonymous class write a value the test then reads.
        return new SettingsFragment.DownloadCallback() {
            @Override
            public void onRetry() {
                told[0] = "retry";
            }

            @Override
            public void onDownloadSuccess() {
                told[0] = "success";
            }
        };
    }
}
