/*
 * Stand-in for the business server's user-centre routes: the JSON envelope
 * {"businessType","command","data","tcl":{"clientId","token"},"version"} is checked (the token
 * must be one the passport stand-in issued); each account's profile is kept in memory and
 * answered as {"data":{…}}.
 */
package com.altemex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserCenter {
    private static final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();

    static void install(StandIn standIn) {
        profiles.clear();
        standIn.route("/getUserInfo", r -> {
            String account = account(open(r, "userCenter", "getUserInfo"));
            return data(profile(account));
        });
        standIn.route("/uploadUserInfo", r -> {
            JsonObject envelope = open(r, "userCenter", "reportUserInfo");
            JsonObject profile = profile(account(envelope));
            JsonElement data = envelope.get("data");
            if (data != null && data.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                    profile.add(e.getKey(), e.getValue());
                }
            }
            return data(profile);
        });
    }

    /** The profile kept for an account (a copy of what was last uploaded). */
    public static JsonObject profileOf(String account) {
        return profile(account).deepCopy();
    }

    /**
     * Parses a business envelope and checks its businessType and command; refuses (an error
     * status) anything else.
     */
    public static JsonObject open(StandIn.Request r, String businessType, String command) {
        JsonObject envelope = JsonParser.parseString(r.body).getAsJsonObject();
        if (!businessType.equals(str(envelope, "businessType")) || !command.equals(str(envelope, "command"))) {
            throw new IllegalArgumentException("unexpected " + str(envelope, "businessType") + "/" + str(envelope, "command"));
        }
        return envelope;
    }

    /** The account whose access token the envelope carries; refuses an unknown token. */
    public static String account(JsonObject envelope) {
        JsonElement tcl = envelope.get("tcl");
        String token = tcl != null && tcl.isJsonObject() ? str(tcl.getAsJsonObject(), "token") : null;
        String account = Passport.accountOf(token);
        if (account == null) {
            throw new SecurityException("access token refused");
        }
        return account;
    }

    /** {"data": entity}. */
    public static String data(JsonElement entity) {
        JsonObject reply = new JsonObject();
        reply.add("data", entity);
        return reply.toString();
    }

    private static JsonObject profile(String account) {
        return profiles.computeIfAbsent(account, a -> new JsonObject());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
