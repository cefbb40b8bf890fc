/*
 * Reads the "js" array of a program guide reply. getPrograms returns null when the key is absent,
 * not an empty list.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProgramListResponse {

    @Expose
    @SerializedName("js")
    private ArrayList<ProgramEntry> programs = null;

    public ProgramListResponse() {
    }

    public ArrayList<ProgramEntry> getPrograms() {
        return programs;
    }

}
