/*
 * Holds one friend's id, name and picture in final fields, set once by the constructor and read
 * through getters; no field is checked for null.
 */
package com.sf.sdk.data;

/**
 * A Facebook friend who also plays the game.
 */
public class SFFriend {
    private final String id;
    private final String name;
    private final String picture;

    public SFFriend(String id, String name, String picture) {
        this.id = id;
        this.name = name;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
