/*
 * A single method, so a lambda can implement it.
 */
package com.cylenex.iptv.helper;

/**
 * Told the measured download rate, as text such as "512.0kb/s".
 */
public interface BitrateListener {
    void onBitrate(String bitrate);
}
