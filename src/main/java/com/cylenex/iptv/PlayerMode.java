/*
 * Enum naming the player modes YOUTUBE, NORMAL and NONE.
 */
package com.cylenex.iptv;

public enum PlayerMode {
    YOUTUBE,
    NORMAL,
    NONE
}
