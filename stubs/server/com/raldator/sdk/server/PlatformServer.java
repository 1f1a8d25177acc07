/*
 * Answers the SDK's form POSTs from an in-memory HTTP server: handle reads each request, answer
 * URL-decodes the form, decrypts its data field with keys derived from the game id and key, then
 * checks the game id and the sign, and act dispatches on the path. Accounts, SMS codes,
 * authorisation strings and gift codes live only in memory and go on reset. Each form request is
 * answered under the server's lock with HTTP 200 and a JSON body of code, message and data, so the
 * outcome is in code. Paths ending in .html get a placeholder page instead.
 */
package com.raldator.sdk.server;

import android.util.Base64;

import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game platform's sign-in and billing server, which cannot be had: a small HTTP
 * server on loopback that keeps its accounts in memory and computes each answer from the request,
 * speaking the protocol of LoginAPI and HttpImpl. It never takes money: billing answers unpaid
 * unless a test switches it to paid.
 */
public class PlatformServer implements HttpHandler {

    /** One platform account. */
    public static class Account {
        public String uid, name, pass, phone, realName, token;
        public int vip, yz;
        public String yztime = "";
    }

    private static final String[][] GIFTS = {{"1", "新手礼包", "金币x1000，体力x50"}, {"2", "每日礼包", "钻石x20"}};
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String base, gameId, gameKey;
    private HttpServer server;

    /** Settings: binding required (0 none, 1 phone, 2 real name), announced version, notice. */
    public int binding, version, force;
    public String notice = "";
    /** How each pay type is paid: yxpay is the platform balance, the others a mode the SDK runs. */
    public final Map<String, String> payModes = new HashMap<>();
    private boolean paid;

    public final List<Account> accounts = new ArrayList<>();
    public final List<Map<String, String>> roles = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> auths = new HashMap<>();
    private final Map<String, String> giftCodes = new HashMap<>();
    private int serial;

    public PlatformServer(String base, String gameId, String gameKey) {
        this.base = base;
        this.gameId = gameId;
        this.gameKey = gameKey;
        reset();
    }

    /** Starts it on the host and port of its base URL. */
    public PlatformServer start() throws IOException {
        URI uri = URI.create(base);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every account, code and setting. */
    public synchronized void reset() {
        binding = version = force = 0;
        notice = "";
        paid = false;
        payModes.clear();
        payModes.put("alipay", "alipay");
        payModes.put("weixin", "webview");
        accounts.clear();
        roles.clear();
        codes.clear();
        auths.clear();
        giftCodes.clear();
    }

    /** Billing answers unpaid; only tests switch this. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The last SMS code sent to this user (name or number) for this type, as the gateway sent it. */
    public synchronized String lastCode(String user, String type) {
        return codes.get(type + ":" + user);
    }

    /** The box app's user approves an authorisation string for his account. */
    public synchronized void approve(String auth, String user) {
        auths.put(auth, user);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        String type = "application/json";
        if (path.endsWith(".html")) {
            type = "text/html";
            body = "<html><head><meta charset=\"utf-8\"><title>" + path.substring(1) + "</title></head><body><h1>"
                    + path.substring(1) + "</h1><p>游戏平台页面</p></body></html>";
        } else {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                body = answer(path, form).toString();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String action, String form) {
        try {
            Map<String, String> fields = new HashMap<>();
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject req;
            try {
                req = new JSONObject(ApiCrypter.decrypt(fields.get("data"), MD5Util.MD5(gameKey), MD5Util.MD5(gameId).substring(8, 24)));
            } catch (RuntimeException e) {
                return reply(401, "请求无法解密", null);
            }
            if (!gameId.equals(fields.get("game")) || !sign(action, req).equals(fields.get("sign"))) {
                return reply(401, "签名错误", null);
            }
            return act(action, req);
        } catch (JSONException | IOException e) {
            return reply(500, "服务器错误：" + e.getMessage(), null);
        }
    }

    /** The sign LoginAPI makes: MD5 of the Base64 of all values, keys ordered by rand's parity. */
    private String sign(String action, JSONObject req) throws JSONException {
        // An even rand orders keys ascending and an odd one descending, so with rand 4 the value
        // of action comes before game, then key; request fields named action, key or game are
        // overwritten by the server's own.
        final boolean up = Integer.parseInt(req.getString("rand")) % 2 == 0;
        TreeMap<String, String> all = new TreeMap<>((a, b) -> up ? a.compareTo(b) : b.compareTo(a));
        for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
            String k = keys.next();
            all.put(k, req.getString(k));
        }
        all.put("action", action);
        all.put("key", gameKey);
        all.put("game", gameId);
        StringBuilder sb = new StringBuilder();
        for (String v : all.values()) {
            sb.append(v);
        }
        return MD5Util.MD5(Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP));
    }

    private JSONObject act(String action, JSONObject req) throws JSONException {
        String user = req.optString("user");
        String device = req.optString("device");
        Account a;
        switch (action) {
            case "/api":
                return reply(200, "", new JSONObject().put("url", base).put("name", "游戏平台@800012345@400-800-1234")
                        .put("qq", new JSONArray().put("800012345").put("mqqwpa://im/chat?chat_type=wpa&uin=800012345"))
                        .put("tel", new JSONArray().put("400-800-1234").put("4008001234")));
            case "/register":
                if (user.isEmpty() || req.optString("pass").isEmpty()) {
                    return reply(1001, "账号和密码不能为空", null);
                }
                if (find(user) != null) {
                    return reply(1002, "账号已存在", null);
                }
                if (!req.optString("pass").equals(req.optString("verify"))) {
                    return reply(1003, "两次输入的密码不一致", null);
                }
                a = create(user, null);
                a.pass = req.optString("pass");
                return login(a, device);
            case "/login":
                a = find(user);
                if (a == null || a.pass == null || !a.pass.equals(req.optString("pass"))) {
                    return reply(1004, "账号或密码错误", null);
                }
                return login(a, device);
            case "/tourist":
                a = create("游客" + (10000 + accounts.size()), null);
                a.pass = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
                return login(a, device);
            case "/token":
                a = session(req);
                return a == null ? expired() : login(a, device);
            case "/sms":
                return sms(user, req);
            case "/mobile":
                if (!check("login", user, req)) {
                    return reply(1005, "验证码错误", null);
                }
                a = find(user);
                return login(a != null ? a : create(user, user), device);
            case "/resets":
                a = find(user);
                if (a == null || !check("reset", user, req) || req.optString("pass").isEmpty()) {
                    return reply(1005, "验证码错误", null);
                }
                a.pass = req.optString("pass");
                return reply(200, "密码已重置", null);
            case "/bind":
                if ((a = session(req)) == null) {
                    return expired();
                }
                if (!check("bind", user, req)) {
                    return reply(1005, "验证码错误", null);
                }
                a.phone = user;
                return reply(200, "绑定成功", null);
            case "/card":
                if ((a = session(req)) == null) {
                    return expired();
                }
                if (req.optString("name").trim().isEmpty() || !req.optString("card").matches("\\d{17}[\\dXx]")) {
                    return reply(1006, "姓名或身份证号码不正确", null);
                }
                a.realName = req.optString("name");
                return reply(200, "认证成功", null);
            case "/pay":
                return (a = session(req)) == null ? expired() : pay(a, req);
            case "/package":
                if ((a = session(req)) == null) {
                    return expired();
                }
                JSONArray gifts = new JSONArray();
                for (String[] g : GIFTS) {
                    gifts.put(new JSONObject().put("id", g[0]).put("name", g[1]).put("info", g[2]));
                }
                return reply(200, "", new JSONObject().put("gift", gifts)
                        .put("user", new JSONObject().put("vip", a.vip).put("yz", a.yz).put("yztime", a.yztime)));
            case "/gift":
                if ((a = session(req)) == null) {
                    return expired();
                }
                for (String[] g : GIFTS) {
                    if (g[0].equals(req.optString("id"))) {
                        String key = a.uid + ":" + g[0];
                        if (!giftCodes.containsKey(key)) {
                            giftCodes.put(key, Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36).toUpperCase());
                        }
                        return reply(200, "", new JSONObject().put("content", g[1] + "：" + g[2])
                                .put("explain", "在游戏内“设置-兑换码”中输入领取").put("code", giftCodes.get(key)));
                    }
                }
                return reply(1007, "礼包不存在", null);
            case "/website":
                if ((a = session(req)) == null) {
                    return expired();
                }
                return reply(200, "", new JSONObject().put("url", base + "/user.html?uid=" + a.uid + "&type=" + req.optString("type")));
            case "/role":
                if (session(req) == null) {
                    return expired();
                }
                Map<String, String> role = new HashMap<>();
                for (String k : new String[]{"uid", "name", "server", "level", "gid", "area"}) {
                    role.put(k, req.optString(k));
                }
                roles.add(role);
                return reply(200, "", null);
            case "/auth":
                String auth = UUID.randomUUID().toString();
                auths.put(auth, null);
                return reply(200, "", new JSONObject().put("auth", auth));
            case "/authorize":
                // An auth string maps to null until approve names a user, so find(null) gives no
                // account and 1008; once used it is removed, so it logs in only once.
                a = find(auths.get(req.optString("auth")));
                if (a == null) {
                    return reply(1008, "授权无效，请重新授权", null);
                }
                auths.remove(req.optString("auth"));
                return login(a, device);
            default:
                return reply(404, "未知接口 " + action, null);
        }
    }

    private JSONObject sms(String user, JSONObject req) throws JSONException {
        String type = req.optString("type");
        Account a = find(user);
        if (type.equals("verify")) {
            return reply(200, "", new JSONObject().put("type", a == null ? "register" : a.pass == null ? "code" : "pwd"));
        }
        if (type.equals("reset") && a == null) {
            return reply(1009, "账号不存在", null);
        }
        if (type.equals("bind")) {
            if (session(req) == null) {
                return expired();
            }
            if (a != null) {
                return reply(1010, "该手机号已被绑定", null);
            }
        }
        if (!type.equals("login") && !type.equals("reset") && !type.equals("bind")) {
            return reply(1011, "短信类型错误", null);
        }
        // The code is printed to standard output instead of being sent by SMS; lastCode reads it
        // back.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(type + ":" + user, code);
        System.out.println("[SMS] to " + user + " (" + type + "): " + code);
        return reply(200, "验证码已发送", new JSONObject().put("time", 60));
    }

    private JSONObject pay(Account a, JSONObject req) throws JSONException {
        int need = needs(a);
        if (need != 0) {
            return reply(200, "", new JSONObject().put("auth", need));
        }
        String type = req.optString("pay");
        if (type.equals("yxpay")) {
            // Balance payment succeeds only after setPaid(true); the other types get an order and
            // a page, but nothing is charged.
            return paid ? reply(200, "支付成功", new JSONObject().put("auth", 0)) : reply(1012, "平台币余额不足，请选择其他支付方式", null);
        }
        String mode = payModes.get(type);
        if (mode == null) {
            return reply(1013, "不支持的支付方式", null);
        }
        // The serial is not cleared by reset, so order numbers keep rising: the first order A1
        // becomes P1A1.
        String order = "P" + (++serial) + req.optString("order");
        String page = base + "/pay.html?order=" + order + "&money=" + req.optString("money");
        return reply(200, "", new JSONObject().put("auth", 0).put("mode", mode).put("url", page).put("referer", base)
                .put("orderInfo", "out_trade_no=" + order + "&total_amount=" + req.optString("money") + "&subject=" + req.optString("info"))
                .put("tokenId", UUID.randomUUID().toString()).put("agentId", gameId).put("order", order)
                .put("token_id", UUID.randomUUID().toString()).put("app_id", "wx" + gameId).put("gh_id", "gh_" + gameId));
    }

    private JSONObject login(Account a, String device) throws JSONException {
        a.token = UUID.randomUUID().toString();
        // Each login issues a new token, which ends older sessions, and encrypts it with a key
        // taken from the reversed MD5 of the game id plus the device.
        String key = new StringBuilder(MD5Util.MD5(gameId + device)).reverse().toString();
        String iv = new StringBuilder(MD5Util.MD5(gameKey)).reverse().toString().substring(12, 28);
        String time = Long.toString(System.currentTimeMillis() / 1000);
        String tips = (a.vip > 0 || a.yz > 0 ? "尊贵的VIP" + a.vip + "会员" : "") + a.name + "，欢迎进入游戏！";
        JSONObject info = new JSONObject().put("userid", a.uid).put("time", time).put("msg", "登录成功")
                .put("sign", MD5Util.MD5(a.uid + time + gameKey));
        return reply(200, "登录成功", new JSONObject().put("token", ApiCrypter.encrypt(a.token, key, iv))
                .put("uid", a.uid).put("nick", a.name).put("notice", notice).put("tips", tips).put("vip", a.vip)
                .put("yz", a.yz).put("yztime", a.yztime).put("version", version).put("force", force)
                .put("edition", "1." + version).put("download", base + "/download.html").put("auth", needs(a)).put("info", info));
    }

    private int needs(Account a) {
        // Gives 1 only when binding is 1 and no phone is bound, and 2 only when binding is 2 and
        // no real name is set; pay stops at this value before billing.
        return binding == 1 && a.phone == null ? 1 : binding == 2 && a.realName == null ? 2 : 0;
    }

    private Account create(String name, String phone) {
        Account a = new Account();
        a.uid = Integer.toString(100000 + accounts.size() + 1);
        a.name = name;
        a.phone = phone;
        accounts.add(a);
        return a;
    }

    /** The account with this name or bound phone. */
    private Account find(String user) {
        for (Account a : accounts) {
            if (user != null && (user.equals(a.name) || user.equals(a.phone))) {
                return a;
            }
        }
        return null;
    }

    /** The account whose uid and current token the request carries. */
    private Account session(JSONObject req) {
        for (Account a : accounts) {
            if (a.uid.equals(req.optString("uid")) && a.token != null && a.token.equals(req.optString("token"))) {
                return a;
            }
        }
        return null;
    }

    /** A code is good once. */
    private boolean check(String type, String user, JSONObject req) {
        String code = codes.get(type + ":" + user);
        if (code == null || !code.equals(req.optString("code"))) {
            return false;
        }
        // The code is removed only on a match, so a wrong code leaves it usable.
        codes.remove(type + ":" + user);
        return true;
    }

    private static JSONObject expired() {
        return reply(400, "登录已失效，请重新登录", null);
    }

    private static JSONObject reply(int code, String message, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
