/*
 * Holds app-wide constants: the API base address, a log tag, and integer status codes for order
 * groups and for single items.
 */
package net.solnora.app.buyer.tools;

public class Static {

    /**
     * This ends with a slash, so a path joined onto it needs no leading slash.
     */
    public final static String HOSTNAME = "https://api.shop.example/";

    /**
     * The app's debug log tag.
     */
    public final static String QTAG = "DevTag";

    // Order group status codes
    public final static int STATUS_GROUP_IN_CART = 0;
    public final static int STATUS_GROUP_REQUEST_PRICE = 1;
    public final static int STATUS_GROUP_SUBMIT_PRICE = 2;
    public final static int STATUS_GROUP_ORDER = 3;
    public final static int STATUS_GROUP_PROCESS = 4;
    public final static int STATUS_GROUP_SEND = 5;
    public final static int STATUS_GROUP_CANCEL = 6;
    public final static int STATUS_GROUP_PARTIAL_CANCEL = 7;
    public final static int STATUS_GROUP_DELIVERED = 8;
    public final static int STATUS_GROUP_SELF = 9;
    /**
     * Deletion uses -1, outside the 0 to 9 range of the other group codes.
     */
    public final static int STATUS_GROUP_DELETE = -1;

    // Item availability status codes
    public final static int STATUS_ITEM_SOLD_OUT = 0;
    public final static int STATUS_ITEM_READY = 1;
    /**
     * Item codes reuse 0 and -1 from the group codes, so a bare number only has meaning once you
     * know whether it is a group or an item status.
     */
    public final static int STATUS_ITEM_DELETE = -1;


}
