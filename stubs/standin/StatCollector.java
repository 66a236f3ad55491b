// Stand-in for the statistics collectors, which can't be had here: the platform's CS collector (track/ext-info,
// track/log) and the NS attribution collector (mb_track/get_campaign_info, mb_track/push, mb_track/report_dmp).
// It keeps what it receives, hands out each app's ext info and campaign ids, and lets a test read the received events.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatCollector {
    /** Every request received, by path: the query's and form's parameters (a push: its "body" and answered "status"). */
    private static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    /** Ext info by CS app id, campaign ids by NS app key and install channel */
    private static final Map<String, String> extInfo = new HashMap<>();
    private static final Map<String, String> campaigns = new HashMap<>();
    /** While set, pushes are refused (503), as by a collector that is down. */
    public static volatile boolean refusePush;

    public static void start() {
        Servers.handle("/track/ext-info", StatCollector::extInfo);
        Servers.handle("/track/log", StatCollector::log);
        Servers.handle("/mb_track/get_campaign_info", StatCollector::campaignInfo);
        Servers.handle("/mb_track/push", StatCollector::push);
        Servers.handle("/mb_track/report_dmp", StatCollector::reportDmp);
    }

    /** The requests received on the path, oldest first. */
    public static synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** Forgets what was received. */
    public static synchronized void clear() {
        received.clear();
        refusePush = false;
    }

    private static synchronized void keep(String path, Map<String, String> params) {
        received.computeIfAbsent(path, p -> new ArrayList<>()).add(params);
    }

    private static void extInfo(HttpExchange exchange) throws IOException {
        Map<String, String> params = Servers.params(exchange);
        keep("track/ext-info", params);
        String appId = params.getOrDefault("appid", "");
        if (appId.isEmpty()) {
            Servers.sendJson(exchange, "{\"success\":false,\"data\":\"\"}");
            return;
        }
        String ext;
        synchronized (StatCollector.class) {
            ext = extInfo.computeIfAbsent(appId, id -> "x" + id + "-" + (extInfo.size() + 1));
        }
        Servers.sendJson(exchange, "{\"success\":true,\"data\":\"" + ext + "\"}");
    }

    private static void log(HttpExchange exchange) throws IOException {
        Map<String, String> params = Servers.params(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || params.getOrDefault("appid", "").isEmpty()) {
            Servers.send(exchange, 400, "text/plain", "appid missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        keep("track/log", params);
        Servers.sendJson(exchange, "{\"success\":true}");
    }

    private static void campaignInfo(HttpExchange exchange) throws IOException {
        Map<String, String> params = Servers.params(exchange);
        keep("mb_track/get_campaign_info", params);
        String ak = params.getOrDefault("ak", "");
        if (ak.isEmpty()) {
            Servers.sendJson(exchange, "{\"success\":false,\"message\":\"ak missing\"}");
            return;
        }
        String id;
        synchronized (StatCollector.class) {
            id = campaigns.computeIfAbsent(ak + "\t" + params.getOrDefault("ic", ""), k -> String.valueOf(9000 + campaigns.size() + 1));
        }
        Servers.sendJson(exchange, "{\"success\":true,\"data\":\"" + id + "\",\"message\":\"\"}");
    }

    /** A push is "v:version", "c:campaign id", then one line per record: t=type, then tab separated name=value. */
    private static void push(HttpExchange exchange) throws IOException {
        String body = new String(Servers.body(exchange), StandardCharsets.UTF_8);
        String[] lines = body.split("\n");
        boolean known;
        synchronized (StatCollector.class) {
            known = lines.length > 2 && lines[1].startsWith("c:") && campaigns.containsValue(lines[1].substring(2));
        }
        int status = refusePush ? 503 : known ? 200 : 400;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf(status));
        params.put("body", body);
        keep("mb_track/push", params);
        Servers.send(exchange, status, "text/plain", new byte[0]);
    }

    private static void reportDmp(HttpExchange exchange) throws IOException {
        keep("mb_track/report_dmp", Servers.params(exchange));
        Servers.sendJson(exchange, "{\"success\":true}");
    }
}
