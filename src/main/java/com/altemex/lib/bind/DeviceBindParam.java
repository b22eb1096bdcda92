/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.altemex.lib.bind;

public class DeviceBindParam {
}
