/*
 * Sends remote-control key codes to the fragment in the activity's content frame, but only if that
 * fragment implements PlaybackFragment and is added. Menu, up/page-up, down/page-down and back
 * return the fragment's own result; every other key handled here calls the matching fragment
 * method and then reports false. Digit keys are passed on as their number. With no playback
 * fragment showing, no handler is called and every key returns false. One instance is shared per
 * context, which must be a BaseActivity.
 */
package com.cylenex.iptv.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.interfaces.PlaybackFragment;

public class RemoteKeyHandler {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built handler.
     */
    private static volatile    RemoteKeyHandler            instance;
    private static             Object                      lock   = new Object();
    private Context context;

    public RemoteKeyHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the content frame is empty, holds a fragment of another type, or holds one
     * that is no longer added, so callers must check for null.
     */
    private PlaybackFragment getCurrentFragment() {
        Fragment fragment = ((BaseActivity) context).fragmentNavigator.findFragmentById(R.id.frame_content);
        Log.d("currentFrag", ""+fragment);
        if (fragment != null && fragment instanceof PlaybackFragment && fragment.isAdded()) {
            return (PlaybackFragment) fragment;
        }
        return null;
    }

    /* SINGLETON PATTERN */
    public static RemoteKeyHandler getInstance(Context context) {
        // Context is compared by reference; a different activity replaces the shared handler.
        if (instance == null || instance.context != context) { /* First check without blocking */
            synchronized (lock) {
                if (instance == null || instance.context != context) /* Second check with blocking */
                    instance = new RemoteKeyHandler(context);
            }
        }
        return instance;
    }

    @SuppressLint( value = {"CheckResult", "ResourceType"})
    public boolean onKey(int keyCode, KeyEvent event) {
        System.out.println("robin keycode: " + keyCode);
        // All dispatch work is done in dispatchKey; this is the public entry point.
        return dispatchKey(keyCode, event);
    }

    /*
     * Forwards the remote key to the fragment shown in the content frame.
     */
    private boolean dispatchKey(int keyCode, KeyEvent event) {
      Log.d("KEYP",""+keyCode);
        PlaybackFragment playbackFragment = getCurrentFragment();
        if (playbackFragment != null) {
            // Only these four key groups return the fragment's answer directly; the rest break out
            // and end in the shared false at the bottom.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    return playbackFragment.onMenuPressed();

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_PAGE_UP:
                    return playbackFragment.onUpPressed();

                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    return playbackFragment.onDownPressed();

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    playbackFragment.onNextPressed();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    playbackFragment.onPreviousPressed();
                    break;

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    playbackFragment.onRewindPressed();
                    break;

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    playbackFragment.onFastForwardPressed();
                    break;

                case KeyEvent.KEYCODE_MEDIA_RECORD:
                    playbackFragment.onRecordPressed();
                    break;
                // F3 gets its own handler; F6 and F9 to F12 are mapped to info and the colour keys
                // further down.
                case KeyEvent.KEYCODE_F3:
                    playbackFragment.onF3Pressed();
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    playbackFragment.onOkPressed();
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    playbackFragment.onRightPressed();
                    break;


                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    playbackFragment.onPlayPausePressed();
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    playbackFragment.onLeftPressed();
                    break;


                // Each colour has two key codes, a function key and the remote's colour button,
                // both calling the same handler.
                case KeyEvent.KEYCODE_F12:
                case KeyEvent.KEYCODE_PROG_GREEN:
                    playbackFragment.onGreenPressed();
                    break;
                case KeyEvent.KEYCODE_F11:
                case KeyEvent.KEYCODE_PROG_BLUE:
                    playbackFragment.onBluePressed();
                    break;

                case KeyEvent.KEYCODE_F10:
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    playbackFragment.onYellowPressed();
                    break;
                case KeyEvent.KEYCODE_F9:
                case KeyEvent.KEYCODE_PROG_RED:
                    playbackFragment.onRedPressed();
                    break;
                case KeyEvent.KEYCODE_F6:
                case KeyEvent.KEYCODE_INFO:
                    playbackFragment.onInfoPressed();
                    break;

                // Back returns the fragment's result, so the fragment decides whether the activity
                // still handles back.
                case KeyEvent.KEYCODE_BACK:
                    return playbackFragment.onBackKeyPressed();

                case KeyEvent.KEYCODE_GUIDE:
                    playbackFragment.onGuidePressed();
                    break;


                case KeyEvent.KEYCODE_F7:
                    playbackFragment.onF7Pressed();
                    break;
            }
        }
        // Digits have no case in the first switch, so they always reach this one; other keys fall
        // through here unmatched.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                if (playbackFragment != null)
                    playbackFragment.onNumberPressed(event.getNumber());
                break;
        }
        // Reached by every key except menu, up, down and back with a fragment showing, so these
        // keys are reported as not consumed even when a fragment acted on them.
        return false;
    }
}
