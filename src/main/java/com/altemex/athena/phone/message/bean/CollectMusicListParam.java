/*
 * Declares an empty parameter type with no fields or methods of its own.
 */
package com.altemex.athena.phone.message.bean;

public class CollectMusicListParam {
}
