/*
 * Maps a bank-account record from JSON, with every field starting as an empty string. set keeps
 * the previous bank_id when that key is absent but resets receiver, bank name and account number
 * to "". A JSONException silently skips the remaining keys.
 */
package net.solnora.app.buyer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank {

    private String qId;
    private String qReceiver;
    private String qBankName;
    private String qBankNoRek;

    public Bank() {
        qId = "";
        qReceiver = "";
        qBankName = "";
        qBankNoRek = "";
    }

    public void set(JSONObject json) {
        try {
            if (json.has("bank_id")){
                qId = json.getString("bank_id");
            }
            if (json.has("bank_receiver")){
                qReceiver = json.getString("bank_receiver");
            } else {
                qReceiver = "";
            }
            if (json.has("bank_name")){
                qBankName = json.getString("bank_name");
            } else {
                qBankName = "";
            }
            // getString coerces non-string values, so a numeric account number in the JSON is
            // stored as its text form.
            if (json.has("bank_no_rek")){
                qBankNoRek = json.getString("bank_no_rek");
            } else {
                qBankNoRek = "";
            }
        } catch (JSONException e) {
        }
    }

    public String getBankId() {
        return qId;
    }

    public String getBankName() {
        return qBankName;
    }

    public String getReceiver() {
        return qReceiver;
    }

    public String getBankNoRek() {
        return qBankNoRek;
    }

}
