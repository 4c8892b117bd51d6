/*
 * Broadcast receiver that opens MainActivity 3.5 seconds after it fires, but only when the
 * start-on-boot setting is on.
 */
package com.cylenex.iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.data.AppSettings;

public class StartOnBoot extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!AppSettings.isStartOnBoot(context))
            return;

        // A Handler made without a looper argument binds to the main looper, where onReceive runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent startUp = new Intent(context, MainActivity.class);
                // The receiver's context is not an activity, so starting one needs
                // FLAG_ACTIVITY_NEW_TASK.
                startUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startUp);
            }
        }, 3500);
    }
}
