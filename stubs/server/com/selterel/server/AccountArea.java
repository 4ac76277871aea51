/*
 * The account part of the server stand-in: users registered, verified, logged in and changed in
 * memory; tokens for the other areas; mails that can't be sent are kept, one per account, and
 * served at <root>/mail/<email> with the links they carry (verify the email, set a new password).
 */
package com.selterel.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps accounts in a static map keyed by lower-cased email and answers account calls and
 * mail-link pages while holding the class lock. authenticate/fetchToken gives a fresh random token
 * only for the right password on a verified account, and byToken later resolves that token for the
 * other areas. Registration numbers users upward from 1001 and stores a verification mail, reset
 * stores a reset mail, and each new mail replaces the account's last one. A mail link whose code
 * matches marks the email verified or sets the posted password, while a bare email path returns
 * that stored mail as text. Unknown calls answer not found.
 */
public class AccountArea implements StandInServer.Area {

    static final String MAIL = "/mail/";

    /** What an account has; rights are add, edit, delete, view (1 granted). */
    public static class Account {
        public long userId;
        public String email, pass, fname, lname, title, position;
        public int organizationId;
        public long teamId;
        public int role;
        public int[] patientRights = {1, 1, 1, 1};
        public int[] patientOperationsRights = {1, 1, 1, 1};
        public double latitude, longitude;
        public boolean verified;
        public String pushId, token;
        String mail, verifyCode, resetCode;
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    private static long lastUserId = 1000;

    public static synchronized Account byEmail(String email) {
        return email == null ? null : ACCOUNTS.get(email.trim().toLowerCase(Locale.US));
    }

    public static synchronized Account byUserId(long userId) {
        for (Account account : ACCOUNTS.values()) {
            if (account.userId == userId) {
                return account;
            }
        }
        return null;
    }

    public static synchronized Account byToken(String token) {
        for (Account account : ACCOUNTS.values()) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        synchronized (AccountArea.class) {
            if (exchange.getHttpContext().getPath().equals(MAIL)) {
                return mail(path, params);
            }
            String call = exchange.getRequestURI().getPath().substring(StandInServer.API_PATH.length());
            JsonObject answer = call(call, params);
            return answer == null ? StandInServer.Reply.notFound() : StandInServer.Reply.json(answer.toString());
        }
    }

    private static JsonObject call(String call, Map<String, String> params) {
        String[] parts = call.split("/", 3);
        String name = parts.length > 1 ? parts[1] : "";
        String arg = parts.length > 2 ? parts[2] : "";
        Account account = byEmail(params.get("email"));
        boolean passOk = account != null && account.pass.equals(params.get("pass"));
        if (call.equals("authenticate/fetchToken")) {
            if (!passOk) {
                return status("status", 401);
            }
            if (!account.verified) {
                return status("status", 403);
            }
            account.token = UUID.randomUUID().toString();
            JsonObject answer = status("status", 200);
            answer.addProperty("token", account.token);
            return answer;
        }
        if (!parts[0].equals("users")) {
            return null;
        }
        if (name.equals("registerUser")) {
            return register(params.get("json"));
        }
        if (name.equals("login")) {
            if (!passOk) {
                return status("statusCode", "401");
            }
            if (params.get("pushId") != null && !params.get("pushId").isEmpty()) {
                account.pushId = params.get("pushId");
            }
            return login(account);
        }
        if (name.equals("isEmailVerified")) {
            Account asked = byEmail(arg);
            return status("status", asked != null && asked.verified ? 200 : 403);
        }
        if (name.equals("resendVerificationMail")) {
            Account asked = byEmail(arg);
            if (asked == null) {
                return status("status", 404);
            }
            mailVerification(asked);
            return status("status", 200);
        }
        if (name.equals("reset")) {
            Account asked = byEmail(arg);
            if (asked == null) {
                return status("status", 404);
            }
            asked.resetCode = UUID.randomUUID().toString();
            asked.mail = "Subject: Reset your password\n\nTo choose a new password, open " + StandInServer.root() + MAIL
                    + "reset/" + asked.resetCode + "\n";
            return status("status", 200);
        }
        if (name.equals("resetPassFromDevice")) {
            account = byEmail(params.get("email"));
            if (account == null || !account.pass.equals(params.get("oldPassword"))) {
                return status("status", "401");
            }
            String newPass = params.get("newPassword");
            if (newPass == null || newPass.trim().isEmpty()) {
                return status("status", "403");
            }
            account.pass = newPass;
            return status("status", "200");
        }
        if (name.equals("updateUserWithoutEmailVerification")) {
            return update(params.get("json"));
        }
        if (name.equals("updatePushId")) {
            JsonObject answer = status("status", passOk ? "200" : "401");
            if (passOk) {
                account.pushId = params.get("pushId");
            }
            answer.addProperty("msg", passOk ? "push id stored" : "invalid email or password");
            return answer;
        }
        return null;
    }

    private static JsonObject register(String json) {
        JsonObject request = parse(json, "register");
        String email = text(request, "email"), pass = text(request, "pass");
        if (email == null || pass == null || text(request, "fname") == null || text(request, "lname") == null
                || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return status("status", "400");
        }
        if (byEmail(email) != null) {
            return status("status", "409");
        }
        Account account = new Account();
        account.userId = ++lastUserId;
        account.email = email;
        account.pass = pass;
        account.fname = text(request, "fname");
        account.lname = text(request, "lname");
        account.title = value(text(request, "title"));
        account.position = value(text(request, "position"));
        ACCOUNTS.put(email.toLowerCase(Locale.US), account);
        mailVerification(account);
        JsonObject answer = status("status", "200");
        answer.addProperty("user_id", account.userId);
        answer.addProperty("emailVerifiedFlag", 0);
        return answer;
    }

    private static JsonObject update(String json) {
        JsonObject request = parse(json, "update");
        if (request == null) {
            return status("status", "400");
        }
        Account account = byEmail(text(request, "email"));
        if (account == null || !account.pass.equals(text(request, "pass"))) {
            return status("status", "403");
        }
        if (text(request, "fname") == null || text(request, "lname") == null) {
            return status("status", "400");
        }
        account.fname = text(request, "fname");
        account.lname = text(request, "lname");
        account.title = value(text(request, "title"));
        account.position = value(text(request, "position"));
        return status("status", "200");
    }

    private static JsonObject login(Account account) {
        JsonObject answer = status("statusCode", "200");
        answer.addProperty("email", account.email);
        answer.addProperty("userId", account.userId);
        answer.addProperty("fname", account.fname);
        answer.addProperty("lname", account.lname);
        answer.addProperty("title", account.title);
        answer.addProperty("position", account.position);
        answer.addProperty("organizationId", account.organizationId);
        answer.addProperty("teamId", account.teamId);
        answer.addProperty("role", account.role);
        answer.add("patientRights", rights(account.patientRights));
        answer.add("patientOperationsRights", rights(account.patientOperationsRights));
        answer.addProperty("latitude", account.latitude);
        answer.addProperty("longitude", account.longitude);
        answer.addProperty("emailVerifiedFlag", account.verified ? 1 : 0);
        return answer;
    }

    private static void mailVerification(Account account) {
        account.verifyCode = UUID.randomUUID().toString();
        account.mail = "Subject: Verify your email\n\nTo verify your email, open " + StandInServer.root() + MAIL
                + "verify/" + account.verifyCode + "\n";
    }

    /** The inbox (GET mail/<email>) and the links the mails carry. */
    private static StandInServer.Reply mail(String path, Map<String, String> params) {
        String[] parts = path.split("/", 2);
        String page = null;
        if (parts.length == 2) {
            for (Account account : ACCOUNTS.values()) {
                if (parts[0].equals("verify") && parts[1].equals(account.verifyCode)) {
                    account.verified = true;
                    page = "Your email " + account.email + " is verified.";
                } else if (parts[0].equals("reset") && parts[1].equals(account.resetCode)) {
                    String pass = params.get("pass");
                    page = "<form method=\"post\">New password for " + account.email
                            + ": <input type=\"password\" name=\"pass\"/> <input type=\"submit\" value=\"Set\"/></form>";
                    if (pass != null && !pass.trim().isEmpty()) {
                        account.pass = pass;
                        account.resetCode = null;
                        page = "Your password is changed.";
                    }
                }
            }
        } else if (byEmail(path) != null && byEmail(path).mail != null) {
            return new StandInServer.Reply(200, "text/plain; charset=utf-8", byEmail(path).mail.getBytes(StandardCharsets.UTF_8));
        }
        return page == null ? StandInServer.Reply.notFound()
                : new StandInServer.Reply(200, "text/html; charset=utf-8", ("<html><body><p>" + page + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject rights(int[] rights) {
        JsonObject object = new JsonObject();
        object.addProperty("add", rights[0]);
        object.addProperty("edit", rights[1]);
        object.addProperty("delete", rights[2]);
        object.addProperty("view", rights[3]);
        return object;
    }

    private static JsonObject parse(String json, String key) {
        try {
            return new Gson().fromJson(json, JsonObject.class).getAsJsonObject(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A field's trimmed text, or null when it is missing or blank. */
    private static String text(JsonObject object, String key) {
        if (object == null || object.get(key) == null || object.get(key).isJsonNull()) {
            return null;
        }
        String text = object.get(key).getAsString().trim();
        return text.isEmpty() ? null : text;
    }

    private static String value(String text) {
        return text == null ? "" : text;
    }

    private static JsonObject status(String key, Object status) {
        JsonObject answer = new JsonObject();
        if (status instanceof Number) {
            answer.addProperty(key, (Number) status);
        } else {
            answer.addProperty(key, (String) status);
        }
        return answer;
    }
}
