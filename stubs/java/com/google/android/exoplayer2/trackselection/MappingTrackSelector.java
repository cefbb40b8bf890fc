// Stand-in for ExoPlayer's MappingTrackSelector (ExoPlayer is a renderer, not served at the API
// ExoMedia 4 needs): only the type EventLogger's constructor names.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {
}
