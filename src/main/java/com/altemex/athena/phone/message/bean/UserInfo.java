package com.altemex.athena.phone.message.bean;

/**
 * The user's account details.
 */
public class UserInfo {
}
