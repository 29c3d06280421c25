// Stand-in for the billing guide's Response: the parts of a payment answer that the app reads.
package com.skplanet.dev.guide.pdu;

public class Response {
    public Result result;

    public static class Result {
        public String txid;
        public String receipt;
    }
}
