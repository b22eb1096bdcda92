package com.altemex.athena.phone.util;

/**
 * A robot found on the network.
 */
public class Host extends Device {
}
