/*
 * Gives Video's JSON mapping and fields a type of its own, adding nothing.
 */
package com.cylenex.iptv.models.vod;

import com.cylenex.iptv.models.video.Video;

public class Vod extends Video {

    public Vod() {
        super();
    }
}
