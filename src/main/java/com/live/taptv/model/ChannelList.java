/*
 * Wraps a mutable list of Channels that is set and read through a plain getter and setter.
 */
package com.live.taptv.model;

import java.util.List;

public class ChannelList {

    List<Channels> channels;

    public List<Channels> getChannels() {
        return channels;
    }

    public void setChannels(List<Channels> channels) {
        this.channels = channels;
    }
}
