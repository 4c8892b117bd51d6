/*
 * Both fields are final and set once by the constructor; the class offers nothing beyond that
 * constructor.
 */
package com.cylenex.iptv.core;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Holds the track selector of one player together with the adaptive selection factory it was
 * built with.
 */
public class MediaFactories {
    private final DefaultTrackSelector trackSelector;
    private final AdaptiveTrackSelection.Factory trackSelectionFactory;

    /**
     * The two arguments are stored exactly as given.
     */
    public MediaFactories(DefaultTrackSelector trackSelector, AdaptiveTrackSelection.Factory trackSelectionFactory) {
        this.trackSelector = trackSelector;
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
