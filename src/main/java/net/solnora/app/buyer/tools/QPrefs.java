/*
 * Keeps login and profile data in one private SharedPreferences file: the seller id and username
 * as plain strings, and the buyer and seller records as JSON text. The buyer and seller records
 * are parsed back into DataBuyer and DataSeller objects on each read. Every setter writes with
 * commit(), so the value is stored before the call returns.
 */
package net.solnora.app.buyer.tools;

import android.content.Context;
import android.content.SharedPreferences;

import net.solnora.app.buyer.model.DataBuyer;
import net.solnora.app.buyer.model.DataSeller;

import org.json.JSONException;
import org.json.JSONObject;

public class QPrefs {
    private SharedPreferences pref;

    public final static String STATE_DEVICE_NONE = "none";

    public QPrefs(Context context) {
        // Every instance opens the same named file, so separate QPrefs objects read and write the
        // same stored values.
        pref = context.getSharedPreferences("qpref_kbelanja", Context.MODE_PRIVATE);
    }

    public void setSellerId(String data) {
        pref.edit().putString("seller_id", data).commit();
    }

    public String getSellerId() {
        return pref.getString("seller_id", "");
    }

    public void setDataBuyer(JSONObject data) {
        pref.edit().putString("data_buyer", data.toString()).commit();
    }

    public DataBuyer getDataBuyer() {

        // If no buyer was saved or the text is not valid JSON, parsing throws and the catch below
        // returns a buyer built from an empty object.
        String dataBuyerString = pref.getString("data_buyer", "");
        try {
            JSONObject dataBuyerObject = new JSONObject(dataBuyerString);
            DataBuyer dataBuyer = new DataBuyer(dataBuyerObject);
            return dataBuyer;
        } catch (JSONException e) {
            return new DataBuyer(new JSONObject());
        }
    }

    public void setDataSeller(JSONObject data) {
        pref.edit().putString("data_seller", data.toString()).commit();
    }

    public DataSeller getDataSeller() {

        // Follows the same rule as getDataBuyer: a missing or malformed record falls back to a
        // seller built from an empty JSONObject.
        String dataSellerString = pref.getString("data_seller", "");

        try {
            JSONObject dataSellerObject = new JSONObject(dataSellerString);
            DataSeller dataSeller = new DataSeller(dataSellerObject);
            return dataSeller;
        } catch (JSONException e) {
            return new DataSeller(new JSONObject());
        }
    }


    public void setUsername(String username) {
        pref.edit().putString("username", username).commit();
    }

    public String getUsername() {
        return pref.getString("username", "");
    }

    public void clearUsername() {
        // The key is removed rather than overwritten, so getUsername then returns its empty
        // default.
        pref.edit().remove("username").commit();
    }
}
