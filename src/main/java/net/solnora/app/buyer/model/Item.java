/*
 * Represents one line item of a group with quantity, unit price, notes and status, filled either
 * from a constructor or from JSON through set. The setters change status, price and seller note
 * locally, and toJSON writes a subset of the fields back out as a JSONObject.
 */
package net.solnora.app.buyer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {

    private String qItemId;
    private String qGroupId;
    private String qSellerId;
    private String qBuyerId;
    private String qName;
    private String qBuyerNote;
    private String qSellerNote;
    private String qTimestamp;
    private double qQty;
    private double qPrice;
    private int qStatus;

    /**
     * Leaves Strings null and numbers zero until set or the setters run.
     */
    public Item() {
    }

    /**
     * Parameters come as price then qty, and sellerNote before buyerNote, while the fields are
     * assigned in a different order. A positional mix-up between either pair compiles without
     * error.
     */
    public Item(String itemId, String groupId, String sellerId, String buyerId,
                String name, String timestamp,
                String sellerNote, String buyerNote,
                double price, double qty, int status) {
        this.qItemId = itemId;
        this.qGroupId = groupId;
        this.qSellerId = sellerId;
        this.qBuyerId = buyerId;
        this.qName = name;
        this.qBuyerNote = buyerNote;
        this.qSellerNote = sellerNote;
        this.qTimestamp = timestamp;
        this.qStatus = status;
        this.qPrice = price;
        this.qQty = qty;
    }

    /**
     * An absent id, name, timestamp, price, qty or status keeps its prior value, while absent
     * notes reset to "". getDouble accepts numeric strings, so "price":"2500" reads as 2500.0. A
     * value like "abc" throws, and every key after it in this sequence is skipped.
     */
    public void set(JSONObject json) {
        try {
            if (json.has("item_id")) {
                qItemId = json.getString("item_id");
            }
            if (json.has("group_id")) {
                qGroupId = json.getString("group_id");
            }
            if (json.has("seller_id")) {
                qSellerId = json.getString("seller_id");
            }
            if (json.has("buyer_id")) {
                qBuyerId = json.getString("buyer_id");
            }
            if (json.has("price")) {
                qPrice = json.getDouble("price");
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
            if (json.has("name")) {
                qName = json.getString("name");
            }
            if (json.has("qty")) {
                qQty = json.getDouble("qty");
            }
            if (json.has("status")) {
                qStatus = json.getInt("status");
            }
        } catch (JSONException e) {
        }
    }

    public void setStatus(int status) {
        this.qStatus = status;
    }

    public void setPrice(double price) {
        this.qPrice = price;
    }

    public void setSellerNote(String note) {
        this.qSellerNote = note;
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

    public String getId() {
        return qItemId;
    }

    public double getPrice() {
        return qPrice;
    }

    /**
     * Multiplies unit price by quantity, e.g. 2500.0 × 1.5 = 3750.0. If either field was never
     * set, the result is 0.0.
     */
    public double getTotalPrice() {
        return qPrice * qQty;
    }

    public double getQty() {
        return qQty;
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
     * Writes only eight keys and leaves out seller_id, buyer_id and timestamp. A null String field
     * produces no key, because org.json's put with a null value removes the key. The numeric
     * fields are stored as numbers.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("item_id", qItemId);
            obj.put("group_id", qGroupId);
            obj.put("name", qName);
            obj.put("qty", qQty);
            obj.put("price", qPrice);
            obj.put("buyer_note", qBuyerNote);
            obj.put("seller_note", qSellerNote);
            obj.put("status", qStatus);
        } catch (JSONException e) {
        }
        return obj;
    }
}
