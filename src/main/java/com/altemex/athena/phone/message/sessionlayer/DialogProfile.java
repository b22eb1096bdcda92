package com.altemex.athena.phone.message.sessionlayer;

/**
 * The dialog a session message belongs to; the app reads nothing of it.
 */
public class DialogProfile {
}
