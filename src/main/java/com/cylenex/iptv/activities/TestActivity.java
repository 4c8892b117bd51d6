/*
 * Plays two live streams side by side from server_url, each VideoView started right after its URI
 * is set, with no error or completion handling.
 */
package com.cylenex.iptv.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.cylenex.iptv.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        VideoView mVvPlayer = findViewById(R.id.v1);
        VideoView mVvPlayer2 = findViewById(R.id.v2);
        //this is the path where the video is
        Uri videoPath = Uri.parse( getString(R.string.server_url) + "live/USERNAME/PASSWORD/21496.ts" );
        Uri videoPath2 = Uri.parse( getString(R.string.server_url) + "live/USERNAME/PASSWORD/21495.ts" );
        //set the path of the video into the mVvPlayer
        mVvPlayer.setVideoURI(videoPath);
        mVvPlayer2.setVideoURI(videoPath2);
        mVvPlayer.start();
        mVvPlayer2.start();
    }
}
