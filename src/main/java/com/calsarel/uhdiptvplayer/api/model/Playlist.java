/*
 * Realm-stored playlist, also Serializable so it can be passed as a serialized value. Gson fills
 * it from the "js" array of a list reply. activeSub, censored and number are boxed types, so an
 * absent key stays null rather than becoming false or 0. Only id and title are readable from
 * outside.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

// Model for playlist in DB
public class Playlist extends RealmObject implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("alias")
    private String alias;

    @Expose
    @SerializedName("active_sub")
    private Boolean activeSub;

    @Expose
    @SerializedName("censored")
    private Integer censored;

    @Expose
    @SerializedName("modified")
    private String modified;

    @Expose
    @SerializedName("number")
    private Integer number;

    public Playlist() {
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

}
