package com.calsarel.uhdiptvplayer.model;

/**
 * One M3U playlist entry: the tvg-name, tvg-logo and group-title of an #EXTINF line and the
 * stream URL on the line after it.
 */
public class LiveChannel {

    private String name;
    private String logo;
    private String groupTitle;
    private String url;

    public LiveChannel(String name, String logo, String groupTitle, String url) {
        this.name = name;
        this.logo = logo;
        this.groupTitle = groupTitle;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getUrl() {
        return url;
    }
}
