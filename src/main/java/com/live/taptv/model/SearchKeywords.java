/*
 * Holds a mutable list of keyword strings, replaced whole through the setter and returned as
 * stored.
 */
package com.live.taptv.model;

import java.util.List;

public class SearchKeywords {

    private List<String> keywords;

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

}
