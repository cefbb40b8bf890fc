/*
 * Realm-stored channel that Gson fills straight into its private fields from a channel page's data
 * list. Callers see the fields only through the getters. Every field is a String, so numeric JSON
 * values such as age or rating are kept as their text. "tv_genre_id" lands in genreId.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// Model for channel in DB
public class Channel extends RealmObject {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("cmd")
    private String cmd;

    @Expose
    @SerializedName("tv_genre_id")
    private String genreId;

    @Expose
    @SerializedName("logo")
    private String logo;

    @Expose
    @SerializedName("screenshot_uri")
    private String screenshotUri;

    @Expose
    @SerializedName("age")
    private String age;

    @Expose
    @SerializedName("genres_str")
    private String genresStr;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("rating_kinopoisk")
    private String ratingKinopoisk;

    /**
     * Realm needs a public no-argument constructor on model classes, so this one must stay.
     */
    public Channel() {
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getCmd() {
        return this.cmd;
    }

    public String getGenreId() {
        return this.genreId;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getScreenshotUri() {
        return this.screenshotUri;
    }

    public String getAge() {
        return this.age;
    }

    public String getGenresStr() {
        return this.genresStr;
    }

    public String getDescription() {
        return this.description;
    }

    public String getRatingKinopoisk() {
        return this.ratingKinopoisk;
    }

}
