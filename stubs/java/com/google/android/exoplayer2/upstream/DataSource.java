// Stand-in for ExoPlayer's DataSource (ExoPlayer is a renderer, not served at the API ExoMedia 4
// needs): only the Factory type the app names.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
