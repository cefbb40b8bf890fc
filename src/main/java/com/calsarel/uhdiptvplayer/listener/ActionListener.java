/*
 * Single callback that asks the implementer to refresh.
 */
package com.calsarel.uhdiptvplayer.listener;

public interface ActionListener {
    void onRefresh();
}
