/*
 * Pairs a stream URL with a display name; toString returns the name, so list widgets display it.
 */
package com.live.taptv.model;

public class StreamOption {

    private String url, name;

    public StreamOption(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
