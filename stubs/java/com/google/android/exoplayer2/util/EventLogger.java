// Stand-in for ExoPlayer's EventLogger (ExoPlayer is a renderer, not served at the API ExoMedia 4
// needs): an AnalyticsListener that keeps its (possibly null) track selector.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class EventLogger implements AnalyticsListener {
    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }
}
