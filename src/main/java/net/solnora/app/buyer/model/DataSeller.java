/*
 * Holds a seller's id, name, phone, email, toko name and toko address, built either from values or
 * from JSON. The JSON constructor also keeps the source object for getRawData.
 */
package net.solnora.app.buyer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSeller {
    private String sellerId;
    private String fullName;

    private String noHp;
    private String email;
    private String tokoName;
    private String tokoAddress;
    private JSONObject rawData;

    /**
     * This constructor never assigns rawData, so getRawData on an instance built here returns null
     * rather than an empty object.
     */
    public DataSeller(String sellerId, String fullName, String noHp, String email, String tokoName, String tokoAddress) {
        this.sellerId = sellerId;
        this.fullName = fullName;
        this.noHp = noHp;
        this.email = email;
        this.tokoName = tokoName;
        this.tokoAddress = tokoAddress;
    }

    /**
     * All six keys are required. If any is missing, every string resets to "" and rawData becomes
     * a new empty object. On success rawData holds a reference to the passed JSON object itself,
     * so later changes to that object show through getRawData.
     */
    public DataSeller(JSONObject data) {
        try {
            sellerId = data.getString("seller_id");
            fullName = data.getString("full_name");
            noHp = data.getString("no_hp");
            email = data.getString("email");
            tokoName = data.getString("toko_name");
            tokoAddress = data.getString("toko_address");

            rawData = data;
        } catch (JSONException e) {
            sellerId = "";
            fullName = "";
            noHp = "";
            email = "";
            tokoName = "";
            tokoAddress = "";

            rawData = new JSONObject();
        }
    }

    public String getId() {
        return sellerId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNoHp() {
        return noHp;
    }

    public String getEmail() {
        return email;
    }

    public String getTokoName() {
        return tokoName;
    }

    public String getTokoAddress() {
        return tokoAddress;
    }

    public JSONObject getRawData() {
        return rawData;
    }
}
