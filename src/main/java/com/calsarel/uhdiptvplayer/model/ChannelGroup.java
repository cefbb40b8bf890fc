package com.calsarel.uhdiptvplayer.model;

import com.calsarel.uhdiptvplayer.api.model.Channel;
import com.calsarel.uhdiptvplayer.api.model.Playlist;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm-stored group. The setters take a raw RealmList, so the compiler does not check that
 * programs gets Channel items and channels gets Playlist items.
 */
public class ChannelGroup extends RealmObject {

    public String name;
    public String url;
    public RealmList<Channel> programs;
    public RealmList<Playlist> channels;

    public String getName() {
        return name;
    }

    public void setChannels(RealmList channels) {
        this.channels = channels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setPrograms(RealmList programs) {
        this.programs = programs;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RealmList getChannels() {
        return channels;
    }

    public RealmList getPrograms() {
        return programs;
    }
}
