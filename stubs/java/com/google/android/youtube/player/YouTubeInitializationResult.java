/* Stand-in for the YouTube Android Player API's YouTubeInitializationResult (com.google.android.youtube.player), which
   no registry serves: why a player could not be had. The stand-in only ever reports SERVICE_MISSING. */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /** The user can mend a missing service by installing it. */
    public boolean isUserRecoverableError() {
        return true;
    }

    /**
     * Ignores requestCode; the library's dialog instead leads to installing the YouTube app.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("The YouTube service is missing on this device (" + name() + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
