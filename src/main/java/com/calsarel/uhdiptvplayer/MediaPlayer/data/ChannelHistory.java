/*
 * Holds one process-wide, changeable list of channel entries; each entry is fixed once built, with
 * title, stream URL, image URL and group set only by the constructor.
 */
package com.calsarel.uhdiptvplayer.MediaPlayer.data;

import java.util.ArrayList;

/**
 * The channel entries the player plays, in play order.
 */
public final class ChannelHistory {
    /**
     * Static, so every class that adds, removes or reads sees the same list, and its order is the
     * order entries were added.
     */
    public static final ArrayList<ChannelEntry> entries = new ArrayList<>();

    public static class ChannelEntry {
        private final String title;
        private final String url;
        private final String imageUrl;
        private final String group;

        public ChannelEntry(String title, String url, String imageUrl, String group) {
            this.title = title;
            this.url = url;
            this.imageUrl = imageUrl;
            this.group = group;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getGroup() {
            return group;
        }
    }
}
