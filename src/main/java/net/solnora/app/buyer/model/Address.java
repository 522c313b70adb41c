/*
 * Maps an address record from a JSON object into fields that start as empty strings and zero. set
 * copies the keys in a fixed order and swallows JSONException, so a getter that fails leaves every
 * later field untouched.
 */
package net.solnora.app.buyer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Address {
    private String qAddressId;
    private String qBuyerId;
    private String qName;
    private String qContactName;
    private String qContactNoHp;
    private String qContactAddress;
    private int qIsDefault;

    public Address() {
        qAddressId = "";
        qBuyerId = "";
        qName = "";
        qContactName = "";
        qContactNoHp = "";
        qContactAddress = "";
        qIsDefault = 0;
    }

    /**
     * When address_id or buyer_id is absent, that field keeps its previous value. The other five
     * fields reset to "" or 0 when absent. So calling set on an existing Address with a partial
     * object clears its contact data but keeps its identity.
     */
    public void set(JSONObject json) {
        try {
            if (json.has("address_id")) {
                qAddressId = json.getString("address_id");
            }
            if (json.has("buyer_id")) {
                qBuyerId = json.getString("buyer_id");
            }
            if (json.has("name")) {
                qName = json.getString("name");
            } else {
                qName = "";
            }
            if (json.has("contact_no_hp")) {
                qContactNoHp = json.getString("contact_no_hp");
            } else {
                qContactNoHp = "";
            }
            if (json.has("contact_name")) {
                qContactName = json.getString("contact_name");
            } else {
                qContactName = "";
            }
            if (json.has("contact_address")) {
                qContactAddress = json.getString("contact_address");
            } else {
                qContactAddress = "";
            }
            // getInt throws on a non-numeric value such as "yes". Because is_default is the last
            // key, only that field then keeps its old value.
            if (json.has("is_default")) {
                qIsDefault = json.getInt("is_default");
            } else {
                qIsDefault = 0;
            }
        } catch (JSONException e) {
        }
    }

    public String getAddressId() {
        return qAddressId;
    }

    public String getBuyerId() {
        return qBuyerId;
    }

    public String getName() {
        return qName;
    }

    public String getContactName() {
        return qContactName;
    }

    public String getContactNoHp() {
        return qContactNoHp;
    }

    public String getContactAddress() {
        return qContactAddress;
    }

    public int getIsDefault() {
        return qIsDefault;
    }
}
