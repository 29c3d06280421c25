// Stand-in for the billing guide's ConverterFactory: it hands the JSON mapping on to Gson.
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;

public class ConverterFactory {
    private static final Converter CONVERTER = new Converter();

    public static Converter getConverter() {
        return CONVERTER;
    }

    public static class Converter {
        private final Gson gson = new Gson();

        public VerifyReceipt fromJson2VerifyReceipt(String json) {
            return gson.fromJson(json, VerifyReceipt.class);
        }

        public Response fromJson(String json) {
            return gson.fromJson(json, Response.class);
        }
    }
}
