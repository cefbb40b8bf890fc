/*
 * Callback that receives an item's display details together with its channel id.
 */
package com.calsarel.uhdiptvplayer.listener;

public interface DetailsListener {
    void onDetails(String logo, String desc, String title, String year, String genres, int channelId);
}
