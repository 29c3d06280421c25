// Stand-in for the billing guide's VerifyReceipt: the verification server's answer.
package com.skplanet.dev.guide.pdu;

import com.google.gson.Gson;

public class VerifyReceipt {
    public int status;
    public String detail;
    public String message;
    public String appid;
    public String txid;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
