/*
 * Callback that reports a selected position as an int.
 */
package com.calsarel.uhdiptvplayer.listener;

public interface PositionListener {
    void onPositionSelected(int pos);
}
