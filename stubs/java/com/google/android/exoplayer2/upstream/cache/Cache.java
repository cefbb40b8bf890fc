// Stand-in for ExoPlayer's Cache (ExoPlayer is a renderer, not served at the API ExoMedia 4 needs):
// only the type the app names.
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
}
