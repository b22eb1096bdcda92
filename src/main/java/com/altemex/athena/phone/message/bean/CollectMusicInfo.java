/*
 * Holds the collected songs as a list of CollectMusic entries, each with an id, title, album, play
 * address, image address and a collected flag. There are no setters, so nothing in this code
 * writes these values.
 */
package com.altemex.athena.phone.message.bean;

import java.util.List;

/**
 * The songs collected on the robot.
 */
public class CollectMusicInfo {
    private List<CollectMusic> collectMusic;

    public List<CollectMusic> getCollectMusic() {
        return collectMusic;
    }

    public static class CollectMusic {
        private String id;
        private String title;
        private String album;
        private String url;
        private String imgUrl;
        private boolean isCollected;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public String getUrl() {
            return url;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        /**
         * The getter is named isIsCollected because the field itself is called isCollected.
         */
        public boolean isIsCollected() {
            return isCollected;
        }
    }
}
