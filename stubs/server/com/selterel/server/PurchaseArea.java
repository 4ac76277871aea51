/*
 * The purchase part of the server stand-in: the in-app purchase check (InAppv2/checkInApp) and the
 * purchase update (InAppv2/updatePurchase). There is no store to verify a purchase with, so it
 * always answers unpaid: every product with status 400, whatever is sent. It keeps what
 * updatePurchase is sent, nothing more.
 */
package com.selterel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseArea implements StandInServer.Area {

    static final String PATH = StandInServer.API_PATH + "InAppv2/";

    /** The product types the app knows: toolkit, EMR, toolkit managed, diagnosis, EMR tier two. */
    private static final int[] PRODUCT_TYPES = {1, 2, 4, 5, 6};
    private static final List<JsonObject> UPDATES = new ArrayList<JsonObject>();

    /** The "purchase" objects updatePurchase has been sent, oldest first. */
    public static synchronized List<JsonObject> updates() {
        return new ArrayList<JsonObject>(UPDATES);
    }

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, HttpExchange exchange) {
        JsonObject answer = new JsonObject();
        if (path.equals("checkInApp")) {
            JsonArray products = new JsonArray();
            for (int type : PRODUCT_TYPES) {
                JsonObject product = new JsonObject();
                product.addProperty("productType", type);
                product.addProperty("status", 400);
                products.add(product);
            }
            answer.add("products", products);
        } else if (path.equals("updatePurchase")) {
            synchronized (PurchaseArea.class) {
                UPDATES.add(JsonParser.parseString(params.get("json")).getAsJsonObject().getAsJsonObject("purchase"));
            }
            answer.addProperty("status", "400");
        } else {
            return StandInServer.Reply.notFound();
        }
        return StandInServer.Reply.json(answer.toString());
    }
}
