/*
 * One program guide entry. The name and the "t_time" and "t_time_to" values are kept as unparsed
 * strings, so any time arithmetic is left to the caller.
 */
package com.calsarel.uhdiptvplayer.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramEntry {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("t_time")
    private String startTime;

    @Expose
    @SerializedName("t_time_to")
    private String endTime;


    public ProgramEntry() {
    }

    public String getName() { return name; }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

}
