/*
 * Packs the four request fields into a JSON object and returns its text, with cancel_flag kept as
 * a number: ("APP01", "P001", "purchase_history", 0) gives appid APP01, productid P001, method
 * purchase_history and cancel_flag 0.
 */
package com.skplanet.iap.unity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 징수 요청 전문(PDU)을 JSON 문자열로 만듭니다.
 */
public class CommandRequestUtil {

    public String makeCommandRequest(String appid, String productid, String method, int cancel_flag) {
        Map<String, Object> pdu = new LinkedHashMap<String, Object>();
        pdu.put("appid", appid);
        pdu.put("productid", productid);
        pdu.put("method", method);
        pdu.put("cancel_flag", cancel_flag);
        return new JSONObject(pdu).toString();
    }
}
