package com.calsarel.uhdiptvplayer.listener;

/**
 * Receives a title together with the channel id and its command string.
 */
public interface InfoListener {
    void onInfo(String title, int channelId, String channelCmd);
}
