/*
 * Adds nothing to Video; its only constructor calls Video's no-arg one.
 */
package com.cylenex.iptv.models.Series;

import com.cylenex.iptv.models.video.Video;

/**
 * A series in the list, with Video's fields. Jackson builds it through the public no-arg
 * constructor.
 */
public class Series extends Video {

    public Series() {
        super();
    }
}
