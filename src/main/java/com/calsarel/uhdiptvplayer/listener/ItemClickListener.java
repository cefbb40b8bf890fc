/*
 * Callbacks for a clicked view and its position, one of which also carries a tag.
 */
package com.calsarel.uhdiptvplayer.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int pos);
    void onItemClickWithTag(View v, int pos, String tag);
}
