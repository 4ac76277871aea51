/*
 * The attachment part of the server stand-in: attachment/upload takes a multipart body (the parts
 * "file" and "token"), keeps the file's bytes in memory under an imageRefId of its own and answers
 * status, msg and imageRefId; attachment/fetch/{token}/{imageRefId} sends the bytes back to an
 * account that sees the image: the one that uploaded it, or one that sees an attachment row of the
 * sync area naming it.
 */
package com.selterel.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentArea implements StandInServer.Area {

    static final String PATH = StandInServer.API_PATH + "attachment/";

    private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
    private static final Map<String, Long> UPLOADED_BY = new HashMap<String, Long>();
    private static long lastId = 7000;

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        String[] fetch = path.split("/");
        if (path.equals("upload")) {
            Map<String, byte[]> parts = multipart(exchange);
            AccountArea.Account account = parts.containsKey("token")
                    ? AccountArea.byToken(new String(parts.get("token"), StandardCharsets.UTF_8)) : null;
            JsonObject answer = new JsonObject();
            answer.addProperty("status", account == null ? 401 : parts.containsKey("file") ? 200 : 400);
            answer.addProperty("msg", account == null ? "invalid token" : parts.containsKey("file") ? "uploaded" : "no file");
            answer.addProperty("imageRefId", account == null || !parts.containsKey("file") ? "" : store(account, parts.get("file")));
            return StandInServer.Reply.json(answer.toString());
        } else if (fetch.length == 3 && fetch[0].equals("fetch")) {
            AccountArea.Account account = AccountArea.byToken(fetch[1]);
            if (account == null) {
                return new StandInServer.Reply(401, "application/json",
                        "{\"status\":401,\"msg\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8));
            }
            byte[] bytes = seen(account, fetch[2]);
            return bytes == null ? StandInServer.Reply.notFound() : new StandInServer.Reply(200, "application/octet-stream", bytes);
        }
        return StandInServer.Reply.notFound();
    }

    private static synchronized String store(AccountArea.Account account, byte[] bytes) {
        String id = "IMG" + ++lastId;
        FILES.put(id, bytes);
        UPLOADED_BY.put(id, account.userId);
        return id;
    }

    /** The bytes of the image, when the account uploaded it or sees a patient or user attachment naming it; else null. */
    private static synchronized byte[] seen(AccountArea.Account account, String imageRefId) {
        if (!FILES.containsKey(imageRefId) || UPLOADED_BY.get(imageRefId) == account.userId) {
            return FILES.get(imageRefId);
        }
        for (String list : new String[]{"patientAttachmentsInfo", "userAttachmentsInfo"}) {
            for (SyncArea.Row row : SyncArea.rows(list)) {
                if (row.json.has("imageRefId") && imageRefId.equals(row.json.get("imageRefId").getAsString())
                        && SyncArea.sees(account, row)) {
                    return FILES.get(imageRefId);
                }
            }
        }
        return null;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes come through whole.
        String body = new String(StandInServer.read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
            if (headersEnd >= 0 && name.find() && name.start() < headersEnd && part.endsWith("\r\n")) {
                parts.put(name.group(1), part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
