// Stand-in for the voice room server's HTTP side, which can't be had here: voice message upload and download, and the
// speech recognition credentials it hands out (the Recparam reply). Its paths are registered on Servers; it keeps the
// uploaded files and the issued credentials.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceFileServer {
    /** Uploaded files by name. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static final int asrAppId = 10000 + (int) (Math.random() * 90000);
    static final String asrKey = UUID.randomUUID().toString();
    static final String asrSecret = UUID.randomUUID().toString();

    public static void start() {
        Servers.handle("/voice/upload", VoiceFileServer::upload);
        Servers.handle("/voice/file/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring("/voice/file/".length()));
            if (file == null) {
                Servers.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                Servers.send(exchange, 200, "audio/amr", file);
            }
        });
        Servers.handle("/voice/recparam", exchange -> Servers.sendJson(exchange, "{\"result\":0,\"bAppId\":" + asrAppId
                + ",\"bAppKey\":\"" + asrKey + "\",\"bAppSecret\":\"" + asrSecret + "\"}"));
    }

    private static void upload(HttpExchange exchange) throws java.io.IOException {
        String fileId = Servers.params(exchange).get("fileId");
        byte[] body = Servers.body(exchange);
        if (fileId == null || fileId.isEmpty() || body.length == 0) {
            Servers.sendJson(exchange, "{\"result\":1,\"msg\":\"no file\"}");
            return;
        }
        String name = fileId + ".amr";
        files.put(name, body);
        String host = exchange.getRequestHeaders().getFirst("Host");
        Servers.sendJson(exchange, "{\"result\":0,\"msg\":\"\",\"url\":\"http://" + host + "/voice/file/" + name + "\"}");
    }
}
