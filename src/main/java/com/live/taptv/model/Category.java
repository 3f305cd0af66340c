/*
 * Immutable holder for a category's id, name and image string; only the id and name have getters.
 */
package com.live.taptv.model;

public class Category {

    private String pkId, name, img;

    public Category(String pkID, String name, String img) {
        this.pkId=pkID;
        this.name=name;
        this.img=img;
    }

    public String getPkId() {
        return pkId;
    }

    public String getName() {
        return name;
    }
}
