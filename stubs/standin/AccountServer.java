// Stand-in for the game platform's account and payment server (a game's server, which can't be had here). It answers
// the REST paths of ApiService under /api/ with the envelope {success, code, message, result} from state kept in
// memory: users and passwords, session tokens (a user's new login ends the old token; an unknown or old token answers
// 4020), bound phone and email, verification codes sent to a phone or by mail, reset tokens, and orders with their
// status. An order is never paid here: only a test's own call (markPaid) pays it. It also serves the payment page at
// the pay info's select_url, the link of the mails, and the update file named in the app config.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    /** The version of the update file served; newer than the app's own, so the app config offers the update. */
    public static volatile String lastVersion = "2017120701";

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Map<String, User> resetTokens = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final List<String> usedWeChatCodes = new ArrayList<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static boolean started;

    private static class User {
        long uid;
        String name, pass, token, wechat, pendingEmail;
        String mobile = "", email = "";
        boolean emailVerified;
    }

    private static class Order {
        String id, prepay, title;
        long uid;
        double fee;
        boolean paid, cancelled;
    }

    /** Registers the paths on the host of the stand-ins (once) and gives the api's base url. */
    public static synchronized String start() {
        if (!started) {
            Servers.handle("/api/", AccountServer::handle);
            started = true;
        }
        return base();
    }

    /** The last verification code (or mailed reset token) sent to a phone number or an email address. */
    public static synchronized String lastCode(String address) {
        return codes.get(address);
    }

    /** A test's own payment of an order. */
    public static synchronized void markPaid(String prepayId) {
        orders.get(prepayId).paid = true;
    }

    private static String base() {
        return "http://127.0.0.1:" + Servers.port() + "/api/";
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        if (path.equals("update/combo.apk")) {
            byte[] apk = new byte[64 * 1024];
            // The update is 64 KiB of bytes seeded from lastVersion, not an installable package,
            // so only its download can be exercised.
            new java.util.Random(lastVersion.hashCode()).nextBytes(apk);
            Servers.send(exchange, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        Map<String, String> p = path.equals("user/register")
                ? body(exchange) : Servers.params(exchange);
        Object answer = answer(path, p);
        if (answer instanceof String) {
            Servers.send(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
        } else if (answer == null) {
            Servers.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            Servers.sendJson(exchange, GSON.toJson(answer));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> body(HttpExchange exchange) throws IOException {
        Map<String, String> body = GSON.fromJson(new String(Servers.body(exchange), StandardCharsets.UTF_8), Map.class);
        return body == null ? new HashMap<>() : body;
    }

    private static Object answer(String path, Map<String, String> p) {
        User user = tokens.get(p.getOrDefault("token", ""));
        switch (path) {
            case "sdk/native/init": {
                Map<?, ?> config = parse(p.get("config"));
                Object app = config.containsKey("appid") ? config.get("appid") : config.get("app");
                if (app == null) return fail(4001, "config 无效");
                return ok(map("appid", (int) Double.parseDouble(app.toString()), "apis", "login,logout,pay"));
            }
            case "app/config":
                return ok(map("last_version", lastVersion, "update_android", base() + "update/combo.apk"));
            case "sdk/native/authCode": {
                if (user == null) return expired();
                return ok(map("code", random()));
            }
            case "user/register": {
                String name = p.get("user"), pass = p.get("pass");
                if (empty(name) || empty(pass)) return fail(4001, "用户名和密码不能为空");
                if (users.containsKey(name)) return fail(4011, "用户名已存在");
                user = new User();
                user.uid = 10000 + users.size();
                user.name = name;
                user.pass = pass;
                users.put(name, user);
                return login(user);
            }
            case "user/login":
                for (User u : users.values()) {
                    boolean named = u.name.equals(p.get("user")) || (!u.mobile.isEmpty() && u.mobile.equals(p.get("user")));
                    if (named && u.pass != null && u.pass.equals(p.get("pass"))) return login(u);
                }
                return fail(4010, "用户名或密码错误");
            case "user/wechat/login": {
                String code = p.get("code");
                if (empty(code) || usedWeChatCodes.contains(code)) return fail(4012, "微信授权失败");
                usedWeChatCodes.add(code);
                String did = p.getOrDefault("did", "");
                for (User u : users.values()) {
                    if (did.equals(u.wechat)) return login(u);
                }
                user = new User();
                user.uid = 10000 + users.size();
                user.name = "wx_" + user.uid;
                user.wechat = did;
                users.put(user.name, user);
                return login(user);
            }
            case "user/sendCode":
                if (empty(p.get("phone_num"))) return fail(4001, "手机号不能为空");
                // No message goes out. The six-digit code, 100000 to 999999, is only stored under
                // the number, replacing any earlier one, and a test reads it with lastCode.
                codes.put(p.get("phone_num"), String.valueOf(100000 + RANDOM.nextInt(900000)));
                return message("验证码已发送");
            case "user/checkCode": {
                String phone = p.get("phone_num");
                User owner = null;
                for (User u : users.values()) {
                    if (u.mobile.equals(phone)) owner = u;
                }
                if (empty(phone) || owner == null) return fail(4014, "该手机号未绑定帐号");
                if (!useCode(phone, p.get("code"))) return fail(4013, "验证码错误");
                String reset = random();
                resetTokens.put(reset, owner);
                return ok(map("reset_token", reset));
            }
            case "user/resetPass": {
                User owner = resetTokens.get(p.get("reset_token"));
                if (owner == null) return fail(4017, "重置密码已失效，请重新验证");
                if (empty(p.get("password")) || !p.get("password").equals(p.get("confirm_password"))) {
                    return fail(4018, "两次输入的密码不一致");
                }
                resetTokens.remove(p.get("reset_token"));
                owner.pass = p.get("password");
                return message("密码已重置");
            }
            case "user/sendPasswordEmail":
                for (User u : users.values()) {
                    if (u.emailVerified && u.email.equals(p.get("email"))) {
                        String reset = random();
                        resetTokens.put(reset, u);
                        // No mail goes out, so the reset token is also stored as the address's
                        // code, where lastCode gives it to a test.
                        codes.put(u.email, reset);
                        return message("重置密码邮件已发送");
                    }
                }
                return fail(4016, "该邮箱未绑定帐号");
            case "user/confirmEmail":
                for (User u : users.values()) {
                    if (u.pendingEmail != null && u.pendingEmail.equals(p.get("email")) && useCode(u.pendingEmail, p.get("code"))) {
                        u.email = u.pendingEmail;
                        u.pendingEmail = null;
                        u.emailVerified = true;
                        return "<html><body>邮箱 " + u.email + " 验证成功</body></html>";
                    }
                }
                return "<html><body>链接已失效</body></html>";
        }
        if (path.startsWith("user/") && user == null) return expired();
        switch (path) {
            case "user/bindMobile": {
                String phone = p.get("phone_num");
                for (User u : users.values()) {
                    if (u != user && u.mobile.equals(phone)) return fail(4015, "该手机号已绑定其它帐号");
                }
                if (empty(phone) || !useCode(phone, p.get("code"))) return fail(4013, "验证码错误");
                user.mobile = phone;
                return message("手机绑定成功");
            }
            case "user/unbindMobile":
                if (user.mobile.isEmpty()) return fail(4014, "未绑定手机");
                if (!useCode(user.mobile, p.get("code"))) return fail(4013, "验证码错误");
                user.mobile = "";
                return message("解除手机绑定成功");
            case "user/bindEmail":
                if (empty(p.get("email")) || !p.get("email").contains("@")) return fail(4001, "邮箱地址无效");
                return mail(user, p.get("email"));
            case "user/unbindEmail":
                if (user.email.isEmpty()) return fail(4016, "未绑定邮箱");
                user.emailVerified = false;
                if ("2".equals(p.get("type"))) return mail(user, user.email);
                user.email = "";
                return message("解除邮箱绑定成功");
            case "user/changePass":
                if (user.pass == null || !user.pass.equals(p.get("old_pass"))) return fail(4010, "原密码错误");
                if (empty(p.get("new_pass")) || !p.get("new_pass").equals(p.get("confirm_pass"))) {
                    return fail(4018, "两次输入的密码不一致");
                }
                user.pass = p.get("new_pass");
                return message("密码修改成功");
        }
        return pay(path, p, user);
    }

    private static Object pay(String path, Map<String, String> p, User user) {
        if (path.equals("pay/status") || path.equals("pay/page")) {
            Order order = orders.get(p.get(path.equals("pay/status") ? "prepayid" : "prepay_id"));
            if (order == null) return fail(4004, "订单不存在");
            if (path.equals("pay/status")) return ok(status(order));
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + order.title + "</title></head><body>"
                    + "<p>" + order.title + " ￥" + order.fee + "</p>"
                    + "<button onclick=\"GameboyPay.Track('pay_start','wechat');GameboyPay.SelectPay('wechat')\">微信支付</button>"
                    + "<button onclick=\"GameboyPay.Track('pay_start','alipay');GameboyPay.SelectPay('alipay')\">支付宝</button>"
                    + "<button onclick=\"GameboyPay.PayResult('" + order.id + "','')\">完成支付</button>"
                    + "<script>function onInit(info){}GameboyPay.Init('onInit');</script></body></html>";
        }
        if (!path.startsWith("pay/")) return null;
        if (user == null) return expired();
        String prepay = p.get("prepay");
        if (empty(prepay)) return fail(4001, "prepay 不能为空");
        if (path.equals("pay/info")) {
            Map<?, ?> info = parse(prepay);
            Order order = new Order();
            order.id = "P" + (100000 + orders.size());
            order.uid = user.uid;
            order.prepay = prepay;
            order.title = info.containsKey("title") ? info.get("title").toString() : "游戏商品";
            order.fee = info.containsKey("fee") ? Double.parseDouble(info.get("fee").toString()) : 0;
            orders.put(order.id, order);
            return ok(map("prepay_id", order.id, "select_url", base() + "pay/page?prepay_id=" + order.id,
                    "title", order.title, "fee_pay", order.fee));
        }
        Order order = null;
        for (Order o : orders.values()) {
            if (o.uid == user.uid && o.prepay.equals(prepay)) order = o;
        }
        if (order == null) return fail(4004, "订单不存在");
        if (order.paid) return fail(4005, "订单已支付");
        String nonce = random().substring(0, 16), time = String.valueOf(System.currentTimeMillis() / 1000);
        switch (path) {
            case "pay/wechat/info": {
                Map<String, Object> sdk = map("appid", "wx8d1e2a7c5b3f4d60", "partnerid", "1490021101",
                        "prepayid", "wx" + order.id, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", time);
                // The sign is an uppercase MD5 hex of the map's toString form, "{appid=...,
                // partnerid=..., ...}". It is not WeChat Pay's MD5 over the key=value pairs sorted
                // by name and joined with the merchant key.
                sdk.put("sign", sign(sdk.toString()));
                return ok(map("prepay_id", order.id, "sdk_param", sdk));
            }
            case "pay/alipay/info": {
                String info = "app_id=2017120600000001&method=alipay.trade.app.pay&timestamp=" + time
                        + "&biz_content={\"out_trade_no\":\"" + order.id + "\",\"total_amount\":\"" + order.fee
                        + "\",\"subject\":\"" + order.title + "\"}";
                // The sign is an uppercase MD5 hex of the unencoded string, with no sign_type,
                // charset or version fields. Alipay's order strings instead carry an RSA signature
                // over URL-encoded fields. The PayTask here only checks that sign= is present.
                return ok(map("prepay_id", order.id, "sdk_param", info + "&sign=" + sign(info)));
            }
            case "pay/cancel":
                order.cancelled = true;
                return ok(status(order));
        }
        return null;
    }

    private static Map<String, Object> status(Order order) {
        return map("prepay_id", order.id, "status", order.paid ? "success" : "fail",
                "status_message", order.paid ? "支付成功" : order.cancelled ? "订单已取消" : "未支付");
    }

    private static Map<String, Object> login(User user) {
        tokens.remove(user.token);
        user.token = random();
        tokens.put(user.token, user);
        return ok(map("token", user.token, "name", user.name, "uid", user.uid, "email_verified", user.emailVerified,
                "mobile_verified", !user.mobile.isEmpty(), "email", user.email, "mobile", user.mobile));
    }

    /** Sends the mail whose link (user/confirmEmail) binds the address. */
    private static Map<String, Object> mail(User user, String email) {
        user.pendingEmail = email;
        // No mail goes out: the link's code is only stored under the address, replacing any
        // earlier one, for lastCode to return.
        codes.put(email, random());
        return message("验证邮件已发送至 " + email);
    }

    private static boolean useCode(String address, String code) {
        if (code == null || !code.equals(codes.get(address))) return false;
        codes.remove(address);
        return true;
    }

    private static Map<String, Object> ok(Object result) {
        return map("success", true, "code", 0, "message", "ok", "result", result);
    }

    private static Map<String, Object> message(String message) {
        return ok(map("message", message));
    }

    private static Map<String, Object> fail(int code, String message) {
        return map("success", false, "code", code, "message", message);
    }

    private static Map<String, Object> expired() {
        return fail(4020, "登录已过期，请重新登录");
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<?, ?> parse(String json) {
        try {
            Map<?, ?> map = GSON.fromJson(json, Map.class);
            return map == null ? new HashMap<>() : map;
        } catch (RuntimeException e) {
            return new HashMap<>();
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
