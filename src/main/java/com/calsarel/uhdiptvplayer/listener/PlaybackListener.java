/*
 * Pair of callbacks for stepping to the previous or next item.
 */
package com.calsarel.uhdiptvplayer.listener;

public interface PlaybackListener {
    void onPrevious();
    void onNext();
}
