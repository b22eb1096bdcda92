/*
 * Stand-in for the account (passport) server: form POSTs under /rest/v1/. Accounts, SMS codes and
 * tokens are kept in memory; passwords and codes are checked; a run reads the code it "sent" with
 * sentCode(cell) (it is also printed).
 */
package com.altemex.standin;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Passport {
    /** Seconds an access token is valid. */
    public static final long VALID_TIME = 7200;
    private static final String BASE = "/rest/v1/";

    private static final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // cell -> {password, passportId}
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> flushTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static int nextId = 1000;

    static void install(StandIn standIn) {
        accounts.clear();
        codes.clear();
        flushTokens.clear();
        accessTokens.clear();
        nextId = 1000;
        standIn.route(BASE + "user/is_user_exist", r -> {
            String cell = form(r).get("account");
            return accounts.containsKey(String.valueOf(cell)) ? reply("0206", "用户已存在", null)
                    : reply("0205", "用户不存在", null);
        });
        standIn.route(BASE + "phone/send_phone_code", r -> {
            String cell = form(r).get("userCell");
            if (cell == null) {
                return reply("0101", "参数不完整", null);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(cell, code);
            System.out.println("[stand-in] SMS to " + cell + ": " + code);
            return reply("0000", "发送成功", null);
        });
        standIn.route(BASE + "phone/validate_phone_code", r -> {
            Map<String, String> f = form(r);
            return codeRight(f) ? reply("0000", "验证成功", null) : reply("0301", "验证码错误", null);
        });
        standIn.route(BASE + "phone/register_user", r -> {
            Map<String, String> f = form(r);
            String cell = f.get("userCell");
            if (accounts.containsKey(String.valueOf(cell))) {
                return reply("0206", "用户已存在", null);
            }
            if (!codeRight(f) || f.get("password") == null) {
                return reply("0301", "验证码错误", null);
            }
            codes.remove(cell);
            String id;
            synchronized (Passport.class) {
                id = String.valueOf(nextId++);
            }
            accounts.put(cell, new String[]{f.get("password"), id});
            return reply("0000", "注册成功", result(cell));
        });
        standIn.route(BASE + "phone/reset_pwd", r -> {
            Map<String, String> f = form(r);
            String[] account = accounts.get(String.valueOf(f.get("userCell")));
            if (account == null) {
                return reply("0205", "用户不存在", null);
            }
            if (!codeRight(f) || f.get("password") == null) {
                return reply("0301", "验证码错误", null);
            }
            if (account[0].equals(f.get("password"))) {
                return reply("0401", "新密码与原密码相同", null);
            }
            codes.remove(f.get("userCell"));
            account[0] = f.get("password");
            return reply("0000", "重置成功", null);
        });
        standIn.route(BASE + "user/login", r -> {
            Map<String, String> f = form(r);
            String cell = f.get("account");
            String[] account = accounts.get(String.valueOf(cell));
            if (account == null || !account[0].equals(f.get("password"))) {
                return reply("0202", "账号或密码错误", null);
            }
            String flushToken = UUID.randomUUID().toString();
            flushTokens.put(flushToken, cell);
            JsonObject result = result(cell);
            result.addProperty("flushToken", flushToken);
            return reply("0000", "登录成功", result);
        });
        standIn.route(BASE + "token/get_access_token", r -> {
            String cell = flushTokens.get(String.valueOf(form(r).get("flushToken")));
            if (cell == null) {
                return reply("0203", "flushToken无效", null);
            }
            String accessToken = UUID.randomUUID().toString();
            accessTokens.put(accessToken, cell);
            JsonObject result = result(cell);
            result.addProperty("accessToken", accessToken);
            result.addProperty("validTime", VALID_TIME);
            return reply("0000", "成功", result);
        });
    }

    /** The SMS code last sent to a number, or null. */
    public static String sentCode(String cell) {
        return codes.get(cell);
    }

    /** The account an access token was issued to, or null. */
    public static String accountOf(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    private static boolean codeRight(Map<String, String> f) {
        String code = codes.get(String.valueOf(f.get("userCell")));
        return code != null && code.equals(f.get("phoneCode"));
    }

    private static JsonObject result(String cell) {
        JsonObject result = new JsonObject();
        result.addProperty("userName", cell);
        result.addProperty("userCel", cell);
        result.addProperty("passportId", Integer.parseInt(accounts.get(cell)[1]));
        return result;
    }

    private static String reply(String code, String message, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("returnCode", code);
        reply.addProperty("message", message);
        if (result != null) {
            reply.add("result", result);
        }
        return reply.toString();
    }

    /** The form body; a request without a signature is refused as having no fields. */
    private static Map<String, String> form(StandIn.Request r) {
        Map<String, String> map = new HashMap<>();
        for (String pair : r.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map.containsKey("signature") ? map : new HashMap<>();
    }
}
