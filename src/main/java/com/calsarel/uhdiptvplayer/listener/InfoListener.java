package com.calsarel.uhdiptvplayer.listener;

/**
 * Receives a row's title together with its position and id.
 */
public interface InfoListener {
    void onInfo(String title, int position, String id);
}
