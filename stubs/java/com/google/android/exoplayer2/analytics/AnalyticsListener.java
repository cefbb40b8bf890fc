// Stand-in for ExoPlayer's AnalyticsListener (ExoPlayer is a renderer, not served at the API ExoMedia 4
// needs): only the type the app names.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
}
