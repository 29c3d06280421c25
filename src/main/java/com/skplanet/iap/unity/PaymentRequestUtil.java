/*
 * Packs the five payment fields into a JSON object and returns its text. The transaction id goes
 * out under the key tid, while the other keys (appid, pid, pname, bpid) match their parameter
 * names.
 */
package com.skplanet.iap.unity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 결제 요청 전문(PDU)을 JSON 문자열로 만듭니다.
 */
public class PaymentRequestUtil {

    public String makePaymentRequest(String appid, String pid, String pname, String transactionid, String bpid) {
        Map<String, Object> pdu = new LinkedHashMap<String, Object>();
        pdu.put("appid", appid);
        pdu.put("pid", pid);
        pdu.put("pname", pname);
        pdu.put("tid", transactionid);
        pdu.put("bpid", bpid);
        return new JSONObject(pdu).toString();
    }
}
