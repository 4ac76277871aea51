/*
 * The news part of the server stand-in: News/getNewsCategories, News/getNews (the news of the
 * categories the request names), and the thumbnails and article pages the news link to.
 */
package com.selterel.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class NewsArea implements StandInServer.Area {

    /** Category id, name, and the headings of its news. */
    private static final String[][] DATA = {
            {"1", "Cardiology", "Statins after a first heart attack", "Blood pressure targets revisited"},
            {"2", "Oncology", "Screening ages for bowel cancer", "Immunotherapy in older patients"},
            {"3", "Neurology", "Early signs of stroke in the young", "Migraine and sleep"},
            {"4", "Infectious Diseases", "Measles cases rise in winter", "Shorter antibiotic courses"},
            {"5", "Pediatrics", "Fever in infants under three months", "Vitamin D for toddlers"},
    };
    private static final int[] COLOURS = {0xC62828, 0x6A1B9A, 0x1565C0, 0x2E7D32, 0xEF6C00};

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        String base = StandInServer.root() + exchange.getHttpContext().getPath();
        if (path.equals("getNewsCategories")) {
            JsonArray categories = new JsonArray();
            for (String[] row : DATA) {
                JsonObject category = new JsonObject();
                category.addProperty("category", row[0]);
                category.addProperty("categoryName", row[1]);
                categories.add(category);
            }
            JsonObject answer = new JsonObject();
            answer.add("categories", categories);
            return StandInServer.Reply.json(answer.toString());
        }
        if (path.equals("getNews") && exchange.getRequestMethod().equals("POST")) {
            if (params.get("json") == null) {
                return new StandInServer.Reply(400, "text/plain", "json missing".getBytes(StandardCharsets.UTF_8));
            }
            Set<String> chosen = new HashSet<String>();
            JsonObject request = new Gson().fromJson(params.get("json"), JsonObject.class);
            for (JsonElement category : request.getAsJsonArray("categories")) {
                chosen.add(category.getAsJsonObject().get("category").getAsString());
            }
            JsonArray newsList = new JsonArray();
            for (String[] row : DATA) {
                if (!chosen.contains(row[0])) {
                    continue;
                }
                JsonArray news = new JsonArray();
                for (int i = 2; i < row.length; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("heading", row[i]);
                    item.addProperty("url", base + "article/" + row[0] + "/" + (i - 1));
                    item.addProperty("thumbnailUrl", base + "thumbnail/" + row[0] + ".png");
                    news.add(item);
                }
                JsonObject category = new JsonObject();
                category.addProperty("categoryId", Integer.parseInt(row[0]));
                category.addProperty("categoryName", row[1]);
                category.add("news", news);
                newsList.add(category);
            }
            JsonObject answer = new JsonObject();
            answer.add("newsList", newsList);
            return StandInServer.Reply.json(answer.toString());
        }
        String[] parts = path.split("/");
        int row = parts.length > 1 ? index(parts[1].replace(".png", "")) : -1;
        if (row >= 0 && parts[0].equals("thumbnail")) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    image.setRGB(x, y, COLOURS[row]);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new StandInServer.Reply(200, "image/png", png.toByteArray());
        }
        if (row >= 0 && parts[0].equals("article") && parts.length == 3) {
            int item = Integer.parseInt(parts[2]) + 1;
            if (item < DATA[row].length) {
                String html = "<html><body><h1>" + DATA[row][item] + "</h1><p>" + DATA[row][1] + "</p></body></html>";
                return new StandInServer.Reply(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return StandInServer.Reply.notFound();
    }

    private static int index(String id) {
        for (int i = 0; i < DATA.length; i++) {
            if (DATA[i][0].equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
