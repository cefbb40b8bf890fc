package com.calsarel.uhdiptvplayer.MediaPlayer.data;

/**
 * A playlist item over a channel entry: the entry's URL is the media URL.
 */
public class PlaylistItem implements com.devbrackets.android.playlistcore.api.PlaylistItem {
    private final ChannelHistory.ChannelEntry entry;
    private final boolean isAudio;

    public PlaylistItem(ChannelHistory.ChannelEntry entry, boolean isAudio) {
        this.entry = entry;
        this.isAudio = isAudio;
    }

    public boolean isAudio() {
        return isAudio;
    }

    @Override
    public String getMediaUrl() {
        return entry.getUrl();
    }

    @Override
    public String getTitle() {
        return entry.getTitle();
    }
}
