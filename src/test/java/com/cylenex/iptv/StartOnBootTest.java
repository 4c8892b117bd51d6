/*
 * Checks the boot-completed path end to end: a broadcast is sent to the application, the main
 * looper is advanced by simulated time, and the next started activity is inspected. The first
 * broadcast runs with start-on-boot still off and must start nothing even after 5 s. The second
 * runs after the setting is turned on and must start MainActivity exactly when 3.5 s have passed.
 */
package com.cylenex.iptv;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.data.AppSettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartOnBootTest {

    /** J3: the boot broadcast opens MainActivity 3.5 s later when the setting is on, and nothing when it is off. */
    @Test
    public void bootOpensTheAppOnlyWhenTheSettingIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());

        AppSettings.setStartOnBoot(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Stopping 100 ms short of 3.5 s and then crossing it pins the delay from both sides: 3400
        // ms must show no start, and 3500 ms must show one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The start is made outside any activity's task, so the intent has to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
