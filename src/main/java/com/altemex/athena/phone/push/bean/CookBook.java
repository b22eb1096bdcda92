package com.altemex.athena.phone.push.bean;

import java.io.Serializable;

/**
 * A recipe pushed by the robot: the dish and the address of its picture.
 */
public class CookBook implements Serializable {
    /**
     * Serializable so a recipe can travel as a PushMessage's info.
     */
    private String dishName;
    private String imgAddress;

    public String getDishName() {
        return dishName;
    }

    public String getImgAddress() {
        return imgAddress;
    }
}
