/*
 * Drives MainActivity through its startup and lifecycle on a TV-sized configuration: the splash
 * and its login check, the app lock dialog, the runtime permission request, process shutdown when
 * the last screen closes, and the background chosen from settings, posters and the TV screen.
 * Every test runs after AppTestSupport.newProcess and builds its activity with startApp. Queued
 * work is run with idle. Video completion, dialog clicks and permission results are fired directly
 * through Robolectric shadows rather than waited for.
 */
package com.cylenex.iptv.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cylenex.iptv.IptvApplication;
import com.cylenex.iptv.R;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.fragments.ActivationFragment;
import com.cylenex.iptv.fragments.SplashFragment;
import com.cylenex.iptv.fragments.TvFragment;
import com.cylenex.iptv.navigation.HomePresenter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers select a 1280x720 landscape television configuration at mdpi, so the TV layouts
 * are the ones inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from what newProcess sets up rather than
        // from what the previous test left behind.
        newProcess();
    }

    /** J1: the splash plays, its end checks the stored login with the portal, which refuses it. */
    @Test
    public void splashEndChecksTheLoginAndOpensActivation() throws Exception {
        MainActivity activity = startApp();
        // The flag is set after startApp, while the splash still shows, because it is only read
        // when the splash ends. The portal then refuses the login, and the INVALID toast shows
        // that answer.
        AppSettings.setLoggedIn(activity, true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SplashFragment);

        // Calling the completion listener directly ends the splash at once, since Robolectric
        // never plays the video.
        shadowOf((VideoView) activity.findViewById(R.id.logoSplash)).getOnCompletionListener().onCompletion(null);
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ActivationFragment);
        assertEquals("INVALID", ShadowToast.getTextOfLatestToast());
    }

    /** J1: with no stored login, as on a new install, the splash's end opens activation without asking the portal. */
    @Test
    public void splashEndWithNoStoredLoginOpensActivation() throws Exception {
        MainActivity activity = startApp();
        shadowOf((VideoView) activity.findViewById(R.id.logoSplash)).getOnCompletionListener().onCompletion(null);
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ActivationFragment);
        // No toast proves the portal was never asked, because a refusal from it shows one, as in
        // the test above.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** J2: with the app lock on, the splash waits for the 6-character password; short or wrong entries are refused. */
    @Test
    public void appLockAsksThePasswordBeforeTheSplash() throws Exception {
        // Lock and password are stored before startApp, because the dialog is shown as the
        // activity starts.
        AppSettings.setLockApp(RuntimeEnvironment.getApplication(), true);
        AppSettings.setPassword(RuntimeEnvironment.getApplication(), "123456");
        MainActivity activity = startApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText password = dialog.findViewById(R.id.passwordInputView);

        // The empty string, a five-character entry and a wrong six-character entry each get the
        // same error toast. In each case the dialog stays up and no fragment is placed, so the
        // splash has not begun.
        for (String wrong : new String[]{"", "12345", "654321"}) {
            password.setText(wrong);
            dialog.findViewById(R.id.positiveButton).performClick();
            idle();
            assertEquals(activity.getString(R.string.error_pwd_meaagse), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content));
        }

        password.setText("123456");
        dialog.findViewById(R.id.positiveButton).performClick();
        idle();
        // Only the exact password closes the dialog and lets SplashFragment into frame_content.
        assertFalse(dialog.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SplashFragment);
    }

    /** J4: phone state and storage are asked for; a grant goes on, a refusal or a cancelled request finishes the tracked activities on the way to System.exit. */
    @Test
    public void permissionsAreAskedAndARefusalEndsTheApp() throws Exception {
        MainActivity activity = startApp();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // a tracked activity after MainActivity stops exitApp just before its System.exit
        IptvApplication.getInstance().addActivity(new Activity() {
            @Override
            public void finish() {
                throw new IllegalStateException("exit");
            }
        });
        // Only the first result decides: phone state granted lets the app go on, even with both
        // storage permissions denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());

        // Two cases must each end in exitApp: a denial of the first permission, and an empty
        // result array, which is what a cancelled request delivers. The extra activity's finish
        // throws before System.exit is reached, so the JVM survives and MainActivity is already
        // finishing.
        for (int[] refusal : new int[][]{{PackageManager.PERMISSION_DENIED, 0, 0}, {}}) {
            try {
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refusal);
                // Reached only if exitApp returned without finishing the tracked activity that
                // throws.
                fail();
            } catch (IllegalStateException e) {
                assertEquals("exit", e.getMessage());
            }
            assertTrue(activity.isFinishing());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Once all three permissions are held, a fresh start requests nothing.
        assertNull(shadowOf(startApp()).getLastRequestedPermission());
    }

    /** A recreation (a configuration change) or closing one of two screens keeps the process; closing the last one ends it. */
    @Test
    public void onlyClosingTheLastScreenEndsTheProcess() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two MainActivity instances are set up at once, so closing one still leaves another
        // screen open.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreate destroys and rebuilds the first activity as a configuration change does, and
        // that destroy must not count as a closing screen.
        first.recreate();
        // Calling finish before destroy marks this as a real close and not a recreation.
        second.get().finish();
        second.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // With the second screen gone, finishing and destroying the first makes it the last one,
        // and only now is the process killed.
        first.get().finish();
        first.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * J5: the saved background (a resource id, or a poster's URL saved while auto background is on) under the app's
     * shade; the TV screen's random background from array_background under the lighter TV shade.
     */
    @Test
    public void backgroundsComeFromTheSavedSettingTheTvArrayAndPosters() throws Exception {
        MainActivity activity = startApp();
        // An active login is needed for the TV screen that showHome opens later in this test.
        activity.sharedObject.setLogin(activeLogin());
        // With no background saved, the default public_bg is used under the app's 0.7 shade.
        assertEquals(R.drawable.public_bg, backgroundRes(activity));
        assertEquals(0.7f, activity.findViewById(R.id.layout_background_alpha).getAlpha(), 0.001f);

        String poster = "http://127.0.0.1:8090/image/long-road.png";
        // Auto background is on at this point, so loading a poster also saves its URL as the app
        // background.
        activity.loadBackgroundImage(poster);
        // Picasso delivers the bitmap asynchronously, so its batches must be flushed before the
        // ImageView is read.
        loadImages();
        assertTrue(((ImageView) activity.findViewById(R.id.layout_background)).getDrawable() instanceof BitmapDrawable);
        assertEquals(poster, AppSettings.getAppBackground(activity));

        // With auto live background off, the TV screen draws from array_background, so any of its
        // three drawables is accepted.
        AppSettings.setAutoLiveBackground(activity, false);
        HomePresenter.getInstance(activity).showHome();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof TvFragment);
        assertTrue(Arrays.asList(R.drawable.public_bg, R.drawable.bg_green, R.drawable.bg_purple).contains(backgroundRes(activity)));
        // The TV screen uses the lighter 0.4 shade, not the app's 0.7.
        assertEquals(0.4f, activity.findViewById(R.id.layout_background_alpha).getAlpha(), 0.001f);

        // With auto app background off, a new poster is not saved, and the stored URL stays the
        // first poster's.
        AppSettings.setAutoAppBackground(activity, false);
        activity.loadBackgroundImage("http://127.0.0.1:8090/image/laugh-out.png");
        assertEquals(poster, AppSettings.getAppBackground(activity));

        // A new start reloads the saved poster URL as a bitmap under the 0.7 shade.
        activity = startApp();
        loadImages();
        assertTrue(((ImageView) activity.findViewById(R.id.layout_background)).getDrawable() instanceof BitmapDrawable);
        assertEquals(0.7f, activity.findViewById(R.id.layout_background_alpha).getAlpha(), 0.001f);

        // A saved value holding a resource id as decimal text is loaded as that drawable on the
        // next start.
        AppSettings.setAppBackground(activity, String.valueOf(R.drawable.bg_purple));
        assertEquals(R.drawable.bg_purple, backgroundRes(startApp()));
    }

    /**
     * Reads back which drawable resource the background ImageView was created from, for the
     * resource cases only.
     */
    private static int backgroundRes(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.layout_background)).getDrawable()).getCreatedFromResId();
    }

    /** Picasso's dispatcher hands its finished images over in batches, 200 ms apart. */
    private static void loadImages() throws InterruptedException {
        // The first idle lets the loads finish. The 300 ms of looper time passes one 200 ms batch,
        // and the second idle runs what that batch posted.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idle();
    }
}
