package com.calsarel.uhdiptvplayer.model;

import android.graphics.drawable.Drawable;

/**
 * One cell of the home menu: its title, icon and background colour.
 */
public class MenuItemModel {

    private String title;
    private Drawable image;
    private int color;

    public MenuItemModel(String title, Drawable image, int color) {
        this.title = title;
        this.image = image;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getImage() {
        return image;
    }

    public int getColor() {
        return color;
    }
}
