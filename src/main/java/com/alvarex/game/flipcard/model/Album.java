package com.alvarex.game.flipcard.model;

/**
 * One card of the energy shop: its title, the line under it and the picture's resource id.
 */
public class Album {

    private String name;
    private String message;
    private int thumbnail;

    public Album(String name, String message, int thumbnail) {
        this.name = name;
        this.message = message;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public int getThumbnail() {
        return thumbnail;
    }
}
