/*
 * Pairs a room name with a selected flag.
 */
package com.altemex.athena.phone.message.bean;

public class RoomItem {
    private String roomName;
    private boolean selected;

    /**
     * Builds an empty item, with roomName null and selected false, until the setters fill it in.
     */
    public RoomItem(){

    }

    public RoomItem(String roomName, boolean selected) {
        this.roomName = roomName;
        this.selected = selected;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
