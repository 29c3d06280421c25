// Stand-in for the billing plug-in (the billing service is not rebuilt here). It answers as a store
// where nothing has been paid: a payment is no success and has no txid or receipt, and a command
// finds no purchase. Only a test's own call to setPaid(true) makes payments answer paid; then the
// result carries a txid and a receipt issued for that request, which ReceiptServer verifies.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String identifier, String code, String message);
    }

    static final List<String> METHODS = Arrays.asList("purchase_history", "change_product_properties");
    /** Receipts issued as paid, by txid: {appid, receipt}. */
    static final Map<String, String[]> issued = new ConcurrentHashMap<>();
    private static boolean paid;

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public Bundle sendPaymentRequest(String pdu, RequestCallback callback) {
        Bundle request = new Bundle();
        String id = UUID.randomUUID().toString();
        request.putString("req.id", id);
        try {
            JSONObject in = new JSONObject(pdu);
            String appid = text(in, "appid");
            if (appid.isEmpty() || text(in, "pid").isEmpty()) {
                callback.onError(id, "E_PARAM", "appid and product id are required");
                return request;
            }
            JSONObject result = new JSONObject().put("appid", appid).put("pid", text(in, "pid")).put("tid", text(in, "tid"));
            if (paid) {
                String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
                String receipt = UUID.randomUUID().toString();
                issued.put(txid, new String[] {appid, receipt});
                result.put("code", "0000").put("message", "paid").put("txid", txid).put("receipt", receipt);
            } else {
                result.put("code", "9100").put("message", "not paid");
            }
            callback.onResponse(new IapResponse(answer(id, "purchase", result)));
        } catch (JSONException e) {
            callback.onError(id, "E_PDU", e.getMessage());
        }
        return request;
    }

    public Bundle sendCommandRequest(String pdu, RequestCallback callback) {
        Bundle request = new Bundle();
        String id = UUID.randomUUID().toString();
        request.putString("req.id", id);
        try {
            JSONObject in = new JSONObject(pdu);
            String method = text(in, "method");
            if (text(in, "appid").isEmpty() || text(in, "productid").isEmpty()) {
                callback.onError(id, "E_PARAM", "appid and product id are required");
            } else if (!METHODS.contains(method)) {
                callback.onError(id, "E_METHOD", "unknown method " + method);
            } else {
                JSONObject result = new JSONObject().put("code", "0000").put("message", "no purchase")
                        .put("appid", text(in, "appid")).put("productid", text(in, "productid"))
                        .put("cancel_flag", in.optInt("cancel_flag")).put("product", new JSONArray());
                callback.onResponse(new IapResponse(answer(id, method, result)));
            }
        } catch (JSONException e) {
            callback.onError(id, "E_PDU", e.getMessage());
        }
        return request;
    }

    private static String text(JSONObject in, String key) {
        return in.isNull(key) ? "" : in.optString(key);
    }

    private static String answer(String id, String method, JSONObject result) throws JSONException {
        return new JSONObject().put("identifier", id).put("method", method).put("result", result).toString();
    }
}
