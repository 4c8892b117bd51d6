/*
 * Each key has its own method, so an implementing screen must provide all of them, even for keys
 * it ignores. The void ones leave the caller no way to learn whether the key was used.
 */
package com.cylenex.iptv.interfaces;

/**
 * The remote's keys as RemoteKeyHandler hands them to the screen shown in frame_content. The
 * boolean ones tell whether the screen consumed the key.
 */
public interface PlaybackFragment {
    boolean onMenuPressed();

    boolean onUpPressed();

    boolean onDownPressed();

    boolean onBackKeyPressed();

    void onNextPressed();

    void onPreviousPressed();

    boolean onRewindPressed();

    boolean onFastForwardPressed();

    void onRecordPressed();

    void onF3Pressed();

    void onOkPressed();

    void onRightPressed();

    void onPlayPausePressed();

    void onLeftPressed();

    void onGreenPressed();

    void onBluePressed();

    void onYellowPressed();

    void onRedPressed();

    void onInfoPressed();

    void onGuidePressed();

    void onF7Pressed();

    /**
     * The digit arrives as a char.
     */
    void onNumberPressed(char number);
}
