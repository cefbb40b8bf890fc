/*
 * Realm-stored group record with the same shape as the other group models: a name, a url, a
 * Channel list, a Playlist list, and a category and token kept in its own numbered columns. Its
 * accessors only pass values through, with no checks.
 */
package com.calsarel.uhdiptvplayer.model;

import com.calsarel.uhdiptvplayer.api.model.Channel;
import com.calsarel.uhdiptvplayer.api.model.Playlist;

import io.realm.RealmList;
import io.realm.RealmObject;

public class RecentGroup extends RealmObject {

    public String name;
    public String url;
    /**
     * The names are crossed: programs stores Channel objects and channels stores Playlist objects,
     * and their getters and setters keep that pairing.
     */
    public RealmList<Channel> programs;
    public RealmList<Playlist> channels;
    /**
     * ContentAdapter queries these two by name: sunucu4 holds the stored link (the category) and
     * token4 the portal token.
     */
    public String sunucu4;
    public String token4;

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

    /**
     * Category and token are stored in sunucu4 and token4, so the accessor names differ from the
     * column names used in queries.
     */
    public String getCategory() {
        return sunucu4;
    }

    public void setCategory(String category) {
        this.sunucu4 = category;
    }

    public String getToken() {
        return token4;
    }

    public void setToken(String token) {
        this.token4 = token;
    }
}
