package com.cylenex.iptv.activities;

import android.widget.VideoView;

import com.cylenex.iptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /** J6: both streams play at once, from the host the server setting names. */
    @Test
    public void playsItsTwoStreamsFromTheServerHost() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        ShadowVideoView first = shadowOf((VideoView) activity.findViewById(R.id.v1));
        ShadowVideoView second = shadowOf((VideoView) activity.findViewById(R.id.v2));

        assertEquals("http://127.0.0.1:8090/live/USERNAME/PASSWORD/21496.ts", first.getVideoURIString());
        assertEquals("http://127.0.0.1:8090/live/USERNAME/PASSWORD/21495.ts", second.getVideoURIString());
        // START in the shadow means start() was called on the view; playback itself is not
        // simulated.
        assertEquals(ShadowVideoView.START, first.getCurrentVideoState());
        assertEquals(ShadowVideoView.START, second.getCurrentVideoState());
    }
}
