/*
 * Represents an order group and its items, filled either by the full constructor or step by step
 * by set. Items are stored as JSON text and parsed into a new JSONArray on each getItems call. So
 * edits to a returned array do not change the group, and only set can replace the items.
 */
package net.solnora.app.buyer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group {

    private String qGroupId;
    private String qSellerId;
    private String qBuyerId;
    private String qName;
    private String qBuyerNote;
    private String qSellerNote;
    private String qTimestamp;
    private String qItems;
    private int qStatus;

    /**
     * Leaves every String null and status 0 until set is called.
     */
    public Group() {
    }

    /**
     * The parameter order differs from the field order: timestamp comes before the notes, and
     * sellerNote comes before buyerNote. Swapped arguments still compile but land in each other's
     * fields.
     */
    public Group(String groupId, String sellerId, String buyerId,
                 String name, String timestamp,
                 String sellerNote, String buyerNote,
                 String items, int status) {
        this.qGroupId = groupId;
        this.qSellerId = sellerId;
        this.qBuyerId = buyerId;
        this.qName = name;
        this.qBuyerNote = buyerNote;
        this.qSellerNote = sellerNote;
        this.qTimestamp = timestamp;
        this.qStatus = status;
        this.qItems = items;
    }

    /**
     * A key that is present overwrites its field. An absent id, name, timestamp or status keeps
     * its prior value, while absent notes reset to "" and an absent items key resets to "[]". A
     * JSONException, for example status holding "x", skips every later assignment, including
     * items, with no signal to the caller.
     */
    public void set(JSONObject json) {
        try {
            if (json.has("group_id")) {
                qGroupId = json.getString("group_id");
            }
            if (json.has("seller_id")) {
                qSellerId = json.getString("seller_id");
            }
            if (json.has("buyer_id")) {
                qBuyerId = json.getString("buyer_id");
            }
            if (json.has("name")) {
                qName = json.getString("name");
            }
            if (json.has("timestamp")) {
                qTimestamp = json.getString("timestamp");
            }
            if (json.has("buyer_note")) {
                qBuyerNote = json.getString("buyer_note");
            } else {
                qBuyerNote = "";
            }
            if (json.has("seller_note")) {
                qSellerNote = json.getString("seller_note");
            } else {
                qSellerNote = "";
            }
            if (json.has("status")) {
                qStatus = json.getInt("status");
            }
            if (json.has("items")) {
                qItems = json.getJSONArray("items").toString();
            } else {
                qItems = new JSONArray().toString();
            }
        } catch (JSONException e) {
        }
    }

    public void setStatus(int status) {
        this.qStatus = status;
    }

    public int getStatus() {
        return qStatus;
    }

    public String getName() {
        return qName;
    }

    public String getNoteBuyer() {
        return qBuyerNote;
    }

    public String getNoteSeller() {
        return qSellerNote;
    }

    public String getDate() {
        return qTimestamp;
    }

    public String getGroupId() {
        return qGroupId;
    }

    public String getSellerId() {
        return qSellerId;
    }

    public String getBuyerId() {
        return qBuyerId;
    }

    /**
     * Parses the stored text each time, and text that fails to parse yields an empty array.
     */
    public JSONArray getItems() {
        try {
            return new JSONArray(qItems);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
