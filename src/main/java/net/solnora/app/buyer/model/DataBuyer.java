/*
 * Holds a buyer's id, name, phone and email, built either from explicit values or from a JSON
 * object.
 */
package net.solnora.app.buyer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBuyer {

    private String buyerId;
    private String fullName;

    private String noHp;
    private String email;

    public DataBuyer(String buyerId, String fullName, String noHp, String email) {
        this.buyerId = buyerId;
        this.fullName = fullName;
        this.noHp = noHp;
        this.email = email;
    }

    /**
     * All four keys are required. If any is missing, the catch resets every field to "", including
     * the ones already read, so {"buyer_id":"5","full_name":"A"} yields a buyer with all fields
     * empty.
     */
    public DataBuyer(JSONObject data) {
        try {
            buyerId = data.getString("buyer_id");
            fullName = data.getString("full_name");
            noHp = data.getString("no_hp");
            email = data.getString("email");
        } catch (JSONException e) {
            buyerId = "";
            fullName = "";
            noHp = "";
            email = "";
        }
    }

    public String getId(){
        return buyerId;
    }
    public String getFullName(){
        return fullName;
    }
    public String getNoHp(){
        return noHp;
    }
    public String getEmail(){
        return email;
    }
}
