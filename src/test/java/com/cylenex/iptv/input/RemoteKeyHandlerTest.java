package com.cylenex.iptv.input;

import android.view.KeyEvent;

import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.fragments.MultiPlayerFragment;
import com.cylenex.iptv.navigation.MultiPlayersPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.press;
import static com.cylenex.iptv.AppTestSupport.recreate;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class RemoteKeyHandlerTest {

    private MainActivity activity;
    private static final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        newProcess();
        heard.clear();
        activity = startApp();
        activity.sharedObject.setLogin(activeLogin());
    }

    /** J7: each remote key reaches its hook on the screen in frame_content on key-up; key-down and BACK reach the KeyHandler screens. */
    @Test
    public void keysReachTheScreenInFrameContentAndTheKeyHandlers() throws Exception {
        show(KeyScreen.named("screen", false), R.id.frame_content, "fragment_tv");
        show(KeyScreen.named("other", false), R.id.frame_header, "other");
        int[] keys = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                KeyEvent.KEYCODE_MEDIA_RECORD, KeyEvent.KEYCODE_F3, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_F11,
                KeyEvent.KEYCODE_PROG_YELLOW, KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_INFO, KeyEvent.KEYCODE_GUIDE,
                KeyEvent.KEYCODE_F7, KeyEvent.KEYCODE_7};
        String[] hooks = {"menu", "up", "down", "next", "previous", "rewind", "fastForward", "record", "f3", "ok", "right",
                "playPause", "left", "green", "blue", "yellow", "red", "info", "guide", "f7", "number 7"};
        for (int i = 0; i < keys.length; i++) {
            heard.clear();
            press(activity, keys[i]);
            assertEquals(KeyEvent.keyCodeToString(keys[i]), Arrays.asList("screen down " + keys[i], "other down " + keys[i],
                    "screen " + hooks[i]), heard);
        }

        heard.clear();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Arrays.asList("screen down 4", "other down 4", "screen back", "screen backKey", "other backKey"), heard);
        assertTrue(activity.isFinishing());
    }

    /** After a recreation (a configuration change) the keys reach the new activity's screen. */
    @Test
    public void keysReachTheScreenAfterARecreation() throws Exception {
        press(activity, KeyEvent.KEYCODE_7);
        activity = recreate();
        show(KeyScreen.named("screen", false), R.id.frame_content, "fragment_tv");
        heard.clear();
        press(activity, KeyEvent.KEYCODE_7);
        assertEquals(Arrays.asList("screen down " + KeyEvent.KEYCODE_7, "screen number 7"), heard);
    }

    /**
     * Keys reach no screen that is not a PlaybackFragment; a consumed BACK stops where it is consumed; the loading
     * screen swallows BACK; the multi-player screen answers BACK before the other KeyHandlers.
     */
    @Test
    public void backStopsAtTheFirstScreenThatTakesIt() throws Exception {
        show(KeyScreen.named("other", true), R.id.frame_header, "other");
        press(activity, KeyEvent.KEYCODE_7);
        assertEquals(Arrays.asList("other down " + KeyEvent.KEYCODE_7), heard);

        KeyScreen screen = KeyScreen.named("screen", true);
        show(screen, R.id.frame_content, "fragment_tv");
        heard.clear();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Arrays.asList("other down 4", "screen down 4", "screen back"), heard);

        screen.consumes = false;
        heard.clear();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Arrays.asList("other down 4", "screen down 4", "screen back", "other backKey"), heard);

        activity.fragmentNavigator.showOrAddFragment("fragment_loading", R.id.frame_content);
        idle();
        heard.clear();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Arrays.asList("other down 4", "screen down 4"), heard);
        activity.fragmentNavigator.removeFragment("fragment_loading");

        MultiPlayersPresenter.getInstance(activity).showMultiPlayers();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof MultiPlayerFragment);
        heard.clear();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Arrays.asList("other down 4"), heard);
        assertEquals(screen, activity.getSupportFragmentManager().findFragmentById(R.id.frame_content));
        assertFalse(activity.isFinishing());
    }

    private void show(KeyScreen screen, int container, String tag) {
        activity.getSupportFragmentManager().beginTransaction().replace(container, screen, tag).commitNow();
    }

    /** A screen that writes down the keys it is given. */
    public static class KeyScreen extends BaseFragment implements MainActivity.KeyHandler {
        private String name;
        private boolean consumes;

        static KeyScreen named(String name, boolean consumes) {
            KeyScreen screen = new KeyScreen();
            screen.name = name;
            screen.consumes = consumes;
            return screen;
        }

        private boolean hear(String hook) {
            heard.add(name + " " + hook);
            return consumes;
        }

        @Override public int getLayoutId() { return R.layout.spinner_layout; }
        @Override public boolean onKeyEvent(int keyCode, KeyEvent event) { return hear("down " + keyCode); }
        @Override public boolean onBackKey(int keyCode, KeyEvent event) { return hear("backKey"); }
        @Override public boolean onMenuPressed() { return hear("menu"); }
        @Override public boolean onUpPressed() { return hear("up"); }
        @Override public boolean onDownPressed() { return hear("down"); }
        @Override public boolean onBackKeyPressed() { return hear("back"); }
        @Override public void onNextPressed() { hear("next"); }
        @Override public void onPreviousPressed() { hear("previous"); }
        @Override public boolean onRewindPressed() { return hear("rewind"); }
        @Override public boolean onFastForwardPressed() { return hear("fastForward"); }
        @Override public void onRecordPressed() { hear("record"); }
        @Override public void onF3Pressed() { hear("f3"); }
        @Override public void onOkPressed() { hear("ok"); }
        @Override public void onRightPressed() { hear("right"); }
        @Override public void onPlayPausePressed() { hear("playPause"); }
        @Override public void onLeftPressed() { hear("left"); }
        @Override public void onGreenPressed() { hear("green"); }
        @Override public void onBluePressed() { hear("blue"); }
        @Override public void onYellowPressed() { hear("yellow"); }
        @Override public void onRedPressed() { hear("red"); }
        @Override public void onInfoPressed() { hear("info"); }
        @Override public void onGuidePressed() { hear("guide"); }
        @Override public void onF7Pressed() { hear("f7"); }
        @Override public void onNumberPressed(char number) { hear("number " + number); }
    }
}
