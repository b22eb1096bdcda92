/*
 * A read-only song description: title, album, and a normal and a high-definition image address;
 * with no setters, this code never writes them.
 */
package com.altemex.athena.phone.message.bean;

/**
 * A song as the robot describes it.
 */
public class SongInfo {
    private String title;
    private String album;
    private String imgUrl;
    private String hdImgUrl;

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getHdImgUrl() {
        return hdImgUrl;
    }
}
