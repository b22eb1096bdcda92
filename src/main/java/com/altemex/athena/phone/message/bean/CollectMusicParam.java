package com.altemex.athena.phone.message.bean;

/**
 * A request about the robot's collected songs.
 */
public class CollectMusicParam extends BaseInfo {
}
