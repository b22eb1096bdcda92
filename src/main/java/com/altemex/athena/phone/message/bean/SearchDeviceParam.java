package com.altemex.athena.phone.message.bean;

/**
 * A smart-home device search request.
 */
public class SearchDeviceParam extends BaseInfo {
}
