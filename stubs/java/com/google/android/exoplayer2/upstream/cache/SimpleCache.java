// Stand-in for ExoPlayer's SimpleCache (ExoPlayer is a renderer, not served at the API ExoMedia 4
// needs): keeps its folder and evictor.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public class SimpleCache implements Cache {
    private final File cacheDir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
    }
}
