package com.cylenex.iptv.activities;

import android.widget.VideoView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.fragments.ActivationFragment;
import com.cylenex.iptv.fragments.SplashFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    /** J1: the splash plays, its end checks the stored login with the portal, which refuses it. */
    @Test
    public void splashEndChecksTheLoginAndOpensActivation() throws Exception {
        MainActivity activity = startApp();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SplashFragment);

        shadowOf((VideoView) activity.findViewById(R.id.logoSplash)).getOnCompletionListener().onCompletion(null);
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ActivationFragment);
        assertEquals("INVALID", ShadowToast.getTextOfLatestToast());
    }
}
