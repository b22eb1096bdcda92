/*
 * Adds the scene type to the udid inherited from BaseInfo; the scene type can only be set.
 */
package com.altemex.athena.phone.message.bean;

/**
 * A scene mode query.
 */
public class SenceModeParam extends BaseInfo {
    private String sceneType;

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }
}
