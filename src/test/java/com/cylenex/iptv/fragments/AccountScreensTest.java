/*
 * Covers the account screens of MainActivity against the portal server: activation by code, the
 * update status screen with its version check, download and logout, the account screen, the
 * settings code change and the distributor message form. Each test puts a Login into sharedObject
 * or lets the splash end, then shows a fragment in frame_content and clicks views, running queued
 * work with idle after each click. Several tests stop the portal by clearing AppTestSupport's
 * static portal field through reflection, to reach the no-connection paths; the next test's setUp
 * starts it again.
 */
package com.cylenex.iptv.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.cylenex.iptv.AppTestSupport;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.core.DeviceInfo;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.download.ApkFileUtils;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.SettingsPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;

import portal.PortalServer;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.press;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: activation, the status screen, and the account, settings and distributor screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class AccountScreensTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // Every test begins on a fresh app whose splash is still showing, which is why splashEnds
        // or show is called before any screen is read.
        activity = startApp();
    }

    /** J8: the code typed on the remote goes to the portal, which refuses it: the refusal is shown. */
    @Test
    public void activationSendsTheTypedCodeAndShowsTheRefusal() throws Exception {
        splashEnds();
        // Digit keys type into the code field, then down and center move to connect and press it.
        for (int key : new int[]{KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2}) {
            press(activity, key);
        }
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);

        // 4242 ends up both as the stored code and as the user code of the login the portal
        // returned, while the refusal keeps activation on screen.
        assertEquals("4242", activity.lifecycleHelper.getCode());
        assertEquals("INACTIVE", ShadowToast.getTextOfLatestToast());
        assertEquals("4242", activity.sharedObject.getLogin().getUserCode());
        assertTrue(content() instanceof ActivationFragment);
    }

    /** J8: the stored code fills the field; an empty field sends nothing; device info fills in the MAC only while the field is empty; an unreachable server. */
    @Test
    public void activationRules() throws Exception {
        // A code stored before the splash ends is put into the field when activation opens.
        activity.lifecycleHelper.putString("code", "999");
        splashEnds();
        TextView code = activity.findViewById(R.id.user_code_et);
        assertEquals("999", code.getText().toString());
        code.setText("");
        // An empty field must send nothing: any portal answer would show a toast, so an unchanged
        // toast count proves no request went out.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.connect_bt);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Wi-Fi connection info with a known MAC is installed, so device info has a MAC to copy.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("00:1a:2b:3c:4d:5e");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        click(R.id.device_info);
        assertEquals("00:1a:2b:3c:4d:5e", code.getText().toString());
        // Once the field holds text, device info leaves it alone.
        code.setText("777");
        click(R.id.device_info);
        assertEquals("777", code.getText().toString());

        // With the portal stopped, connect reaches the no-connection toast.
        stopPortal();
        click(R.id.connect_bt);
        assertEquals("No Internet connection !!!!", ShadowToast.getTextOfLatestToast());
    }

    /** J9: the status screen shows the expiry date, and Enter opens the main menu. */
    @Test
    public void statusScreenShowsTheExpiryAndEntersTheMenu() throws Exception {
        activity.sharedObject.setLogin(account());
        show(UpdateFragment.newInstance());
        // The expiry comes from activeLogin, which account() does not change.
        assertEquals("20991231", ((TextView) activity.findViewById(R.id.ex_date)).getText().toString());

        click(R.id.enter);
        assertTrue(content() instanceof MenuFragment);
        // Enter replaces the content with MenuFragment and also shows the header fragment.
        assertTrue(activity.fragmentNavigator.findFragment("fragment_header").isVisible());
    }

    /** J9: the portal's newer version is downloaded; unsigned it is deleted, signed like the app it is installed. */
    @Test
    public void updateIsDownloadedCheckedAndInstalled() throws Exception {
        activity.sharedObject.setLogin(account());
        show(UpdateFragment.newInstance());
        String apk = ApkFileUtils.getUpgradeApkPath(activity);

        // With no signatures set up, the downloaded package fails the check: down_failed shows and
        // the file is deleted.
        downloadUpdate();
        assertEquals(activity.getString(R.string.down_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(apk).exists());

        // The same signature on the installed package and on the archive info for the apk path
        // lets the downloaded file pass the check.
        Signature[] signatures = {new Signature("0102030405")};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = signatures;
        android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
        archive.signatures = signatures;
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk, archive);
        downloadUpdate();
        assertEquals(activity.getString(R.string.down_success), ShadowToast.getTextOfLatestToast());
        // Installing goes through an ACTION_VIEW intent with the package-archive type and a URI
        // from the app's file provider, and the activity then finishes.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cylenex.iptv.fileprovider", install.getData().getAuthority());
        assertTrue(new File(apk).length() > 0);
        assertTrue(activity.isFinishing());
    }

    /** J9: the versions are compared number by number: the portal's 9.9.9 is above an installed 1.10.0. */
    @Test
    public void updateCheckComparesTheVersionsNumberByNumber() throws Exception {
        activity.sharedObject.setLogin(account());
        show(UpdateFragment.newInstance());
        // Compared number by number, the first numbers, 1 against 9, already decide that the
        // portal's 9.9.9 is newer.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.10.0";
        click(R.id.check_up_bt_st);
        assertEquals(activity.getString(R.string.has_update_app), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** J9: logout clears the logged-in flag and starts the app anew, ending the process. */
    @Test
    public void logoutRestarts() throws Exception {
        activity.sharedObject.setLogin(account());
        AppSettings.setLoggedIn(activity, true);
        show(UpdateFragment.newInstance());
        SecurityManager system = System.getSecurityManager();
        // Letting every permission through but refusing exit turns System.exit into a
        // SecurityException that carries the status, so the test JVM survives and status 0 can be
        // checked.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> activity.findViewById(R.id.logout_bt_st).performClick()).getMessage());
        } finally {
            // Put back in finally so later tests run under the previous security manager.
            System.setSecurityManager(system);
        }
        assertFalse(AppSettings.isLoggedIn(activity));
        assertTrue(activity.isFinishing());
        // The restart intent targets MainActivity in a new task before the process exits.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** J10: the account screen, opened from the settings, shows the subscription, the counts and the MAC. */
    @Test
    public void accountScreenShowsTheSubscription() throws Exception {
        activity.sharedObject.setLogin(account());
        openSettingsRow(R.id.user_setting);
        assertTrue(content() instanceof UserSettingsFragment);
        // The texts are joined with single spaces in view order: code, package, months, start,
        // expiry, status and the three counts.
        assertEquals("4242 Full 12 2024-01-01 20991231 ACTIVE 5 2 4", texts(R.id.active_code_content, R.id.package_content,
                R.id.duration_content, R.id.start_content, R.id.expire_content, R.id.status_content,
                R.id.channels_content, R.id.series_content, R.id.movies_content));
        // A null MAC becomes the text "null" through valueOf; replace then empties it, matching an
        // empty mac field.
        assertEquals(String.valueOf(DeviceInfo.getInstance(activity).readEthernetMac()).replace("null", ""), texts(R.id.mac_content));
    }

    /** J10: an expired or "inactive" account hides the subscription block; the counts stay. */
    @Test
    public void accountScreenHidesAnExpiredOrInactiveSubscription() throws Exception {
        Login expired = account();
        // An expiry date already past hides the subscription block, while the channel count still
        // shows.
        expired.setExpireDate("2024-12-31");
        activity.sharedObject.setLogin(expired);
        openSettingsRow(R.id.user_setting);
        assertEquals(View.GONE, activity.findViewById(R.id.subscription_details).getVisibility());
        assertEquals("5", texts(R.id.channels_content));

        Login inactive = account();
        // The lowercase status alone also hides the block.
        inactive.setStatus("inactive");
        activity.sharedObject.setLogin(inactive);
        // Back to the settings and into the row again, so the screen is built from the new login.
        press(activity, KeyEvent.KEYCODE_BACK);
        click(R.id.user_setting);
        assertEquals(View.GONE, activity.findViewById(R.id.subscription_details).getVisibility());
    }

    /** J11: a new code typed in the settings is saved, the login is asked again and the answer shown. */
    @Test
    public void settingsSaveANewCodeAndReconnect() throws Exception {
        activity.sharedObject.setLogin(account());
        SettingsPresenter.getInstance(activity).showSettings();
        idle();
        TextView code = activity.findViewById(R.id.user_code_et);
        code.setText("5151");
        // Connect saves the typed code and asks the portal again; its answer for 5151 replaces the
        // account, so the subscription block is hidden.
        click(R.id.button_connect);

        assertEquals("5151", activity.lifecycleHelper.getCode());
        assertEquals("5151", code.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.subscription_details).getVisibility());

        // An active login set afterwards shows the block again once showAccountInfo is called.
        activity.sharedObject.setLogin(account());
        ((SettingsFragment) content()).showAccountInfo();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscription_details).getVisibility());
        assertEquals("4242 Full ACTIVE", texts(R.id.user_code_et, R.id.package_content, R.id.status_content));
    }

    /** J12: the distributor's name, phone and site; a message sent goes to the portal with the code. */
    @Test
    public void distributorScreenSendsAMessage() throws Exception {
        activity.sharedObject.setLogin(account());
        // The message is filed under the stored code, so the portal's list for 4242 must contain
        // it.
        activity.lifecycleHelper.putString("code", "4242");
        openSettingsRow(R.id.button_distributer);
        assertEquals("Local distributor +000 000 000 http://127.0.0.1/", texts(R.id.dist_name, R.id.dist_phone, R.id.dist_site));

        sendDistributorMessage("Please call me");
        assertTrue(portal().getMessages("4242").contains("Please call me"));

        // With the portal stopped, the send fails with the no-connection toast and the dialog
        // stays open for another try.
        stopPortal();
        sendDistributorMessage("Again");
        assertEquals("No Internet connection !!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J12: an answer that comes after the distributor screen was left is dropped, where on a device it would end the app. */
    @Test
    public void distributorAnswerAfterLeavingIsDropped() throws Exception {
        activity.sharedObject.setLogin(account());
        openSettingsRow(R.id.button_distributer);
        stopPortal();
        click(R.id.dist_send_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();   // the dialog's click: the message goes
        // The screen is left before the failed request's answer is handled.
        activity.onBackPressed();
        Throwable[] uncaught = {null};
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // The handler is swapped so a crash from the late answer is caught into the array instead
        // of ending the run; finally restores the old one.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        try {
            idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        assertNull(uncaught[0]);
        assertTrue(content() instanceof SettingsFragment);
    }

    private void sendDistributorMessage(String message) throws Exception {
        click(R.id.dist_send_layout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The alert's custom panel holds the message field as its first child.
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void openSettingsRow(int row) throws Exception {
        SettingsPresenter.getInstance(activity).showSettings();
        idle();
        click(row);
    }

    /**
     * Joins the texts of the given views with single spaces, so one assertEquals checks several
     * fields in order.
     */
    private String texts(int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) activity.findViewById(id)).getText());
        }
        return text.toString();
    }

    /**
     * Clicks check, confirms the has_update_app dialog, then idles until a new toast reports how
     * the download went.
     */
    private void downloadUpdate() throws Exception {
        click(R.id.check_up_bt_st);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.has_update_app), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int toasts = ShadowToast.shownToastCount();
        // The bound of 20 idles keeps a download that never reports from hanging the test; the
        // caller's toast assertion then fails instead.
        for (int i = 0; i < 20 && ShadowToast.shownToastCount() == toasts; i++) {
            idle();
        }
    }

    /** An account the portal would have answered ACTIVE for. */
    private static Login account() {
        // Status ACTIVE and the expiry come from activeLogin; the fields set below are the ones
        // the screens display.
        Login login = activeLogin();
        login.setUserCode("4242");
        login.setPackage("Full");
        login.setMonths("12");
        login.setStartDate("2024-01-01");
        login.setName("Local distributor");
        login.setPhone("+000 000 000");
        login.setSite("http://127.0.0.1/");
        login.setChannelsCount("5");
        login.setSeriesCount("2");
        login.setMoviesCount("4");
        return login;
    }

    private void splashEnds() throws Exception {
        // Ends the splash at once, since the video never plays under Robolectric.
        shadowOf((VideoView) activity.findViewById(R.id.logoSplash)).getOnCompletionListener().onCompletion(null);
        idle();
    }

    private void show(Fragment fragment) throws Exception {
        // Commit only queues the transaction; idle runs it, so the fragment's views exist
        // afterwards.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commit();
        idle();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    private static PortalServer portal() throws Exception {
        return (PortalServer) portalField().get(null);
    }

    /** The server goes away; the next test's newProcess starts it again. */
    private static void stopPortal() throws Exception {
        portal().stop();
        portalField().set(null, null);
    }

    private static Field portalField() throws Exception {
        // The portal lives in a static field of AppTestSupport, reached through reflection with
        // setAccessible.
        Field field = AppTestSupport.class.getDeclaredField("portal");
        field.setAccessible(true);
        return field;
    }
}
