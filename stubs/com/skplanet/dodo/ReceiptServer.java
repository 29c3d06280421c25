// Stand-in for the billing e-receipt verification server: a small HTTP server on 127.0.0.1. It
// takes the posted {appid, txid, signdata} and answers status 0 with detail "0000" only for a
// receipt that IapPlugin issued as paid for that txid and appid, and status 9 otherwise.
package com.skplanet.dodo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ReceiptServer {
    private final HttpServer server;

    public ReceiptServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::verify);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/digitalsignconfirm";
    }

    public void stop() {
        server.stop(0);
    }

    private void verify(HttpExchange exchange) throws IOException {
        JsonObject in = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String appid = in.get("appid").getAsString();
        String txid = in.get("txid").getAsString();
        boolean valid = Arrays.equals(IapPlugin.issued.get(txid), new String[] {appid, in.get("signdata").getAsString()});
        JsonObject out = new JsonObject();
        out.addProperty("status", valid ? 0 : 9);
        out.addProperty("detail", valid ? "0000" : "9100");
        out.addProperty("message", valid ? "verified" : "no such receipt");
        out.addProperty("appid", appid);
        out.addProperty("txid", txid);
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
