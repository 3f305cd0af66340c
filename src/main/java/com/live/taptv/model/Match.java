/*
 * Holds one match's details as strings plus the channels that carry it, all set once by the
 * constructor and read through getters; the id and match type id have no getter.
 */
package com.live.taptv.model;

import java.util.ArrayList;

public class Match {

    private String pkId, name, series, matchTypeId, matchTypeImg, startTime, endTime, isLive, startDate;
    private ArrayList<Channels> channels;

    /**
     * Times, date and the live flag arrive as strings and are kept unparsed; the channel list is
     * stored by reference, so later changes to the caller's list show through getChannels.
     */
    public Match(String pkId, String name, String series, String matchTypeId, String matchTypeImg, String startTime, String endTime, String isLive,String startDate, ArrayList<Channels> channel) {
        this.pkId = pkId;
        this.name = name;
        this.series = series;
        this.matchTypeId = matchTypeId;
        this.matchTypeImg = matchTypeImg;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isLive = isLive;
        this.startDate = startDate;
        this.channels = channel;
    }

    public String getSeries() {
        return series;
    }

    public String getIsLive() {
        return isLive;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public String getMatchTypeImg() {
        return matchTypeImg;
    }

    public ArrayList<Channels> getChannels() {
        return channels;
    }
}
