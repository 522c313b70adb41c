/*
 * Holds the common response envelope: a success flag, a message, and untyped parameter and data
 * payloads. getParams, getData and getDatas each turn the stored payload back into JSON text with
 * Gson and parse that text with org.json. Whenever the parse fails they return an empty object or
 * array instead of throwing.
 */
package net.solnora.app.buyer.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QResponse {

    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    @SerializedName("parameter")
    private Object parameter;
    @SerializedName("data")
    private Object data;

    public QResponse(boolean status, String message, Object parameter, Object data) {
        this.status = status;
        this.message = message;
        this.parameter = parameter;
        this.data = data;
    }

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getParams() {
        try {
            return new JSONObject(new Gson().toJson(parameter));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject getData() {
        try {
            return new JSONObject(new Gson().toJson(data));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Parsing fails when data holds an object, or when it is null, because Gson writes "null". In
     * either case an empty array comes back. For example, data [{"id":"1"}] gives a one-element
     * array here, while getData on the same response gives {}.
     */
    public JSONArray getDatas() {
        try {
            return new JSONArray(new Gson().toJson(data));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
