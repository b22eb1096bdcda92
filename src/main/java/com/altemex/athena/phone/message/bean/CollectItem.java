package com.altemex.athena.phone.message.bean;

/**
 * An item of the collection list.
 */
public class CollectItem {
}
