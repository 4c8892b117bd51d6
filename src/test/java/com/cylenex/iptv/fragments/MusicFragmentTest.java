package com.cylenex.iptv.fragments;

import android.view.View;
import android.widget.ListView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.input.ButtonHandler;
import com.cylenex.iptv.models.music.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.cylenex.iptv.AppTestSupport.activeLogin;
import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MusicFragmentTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    private static MusicFragment openMusic(MainActivity activity) throws Exception {
        activity.sharedObject.setLogin(activeLogin());
        View button = new View(activity);
        button.setId(R.id.button_music);
        ButtonHandler.getInstance(activity).onClick(button, "");
        idle();
        return (MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** J34: the music list of the restored language; a click plays the track and remembers it. */
    @Test
    public void clickPlaysTheTrackAndRemembersIt() throws Exception {
        MainActivity activity = startApp();
        MusicFragment music = openMusic(activity);
        ListView list = activity.findViewById(R.id.music_list);
        assertEquals(1, list.getCount());
        Music track = (Music) list.getItemAtPosition(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertEquals("http://127.0.0.1:8090/media/music/301.mp3",
                music.getPlayerFragment().getPlayerController().player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(track.getId(), activity.lifecycleHelper.getPrefs().getString("last_listened_music_id", ""));
    }
}
