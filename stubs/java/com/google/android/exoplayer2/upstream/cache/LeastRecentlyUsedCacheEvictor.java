// Stand-in for ExoPlayer's LeastRecentlyUsedCacheEvictor (ExoPlayer is a renderer, not served at the
// API ExoMedia 4 needs): keeps the size limit it is given.
package com.google.android.exoplayer2.upstream.cache;

public class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
