package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tapsdk.tapad.model.entities.ProtoResponses.Ad;
import com.tapsdk.tapad.model.entities.ProtoResponses.AdResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad service, which is not rebuilt: the JDK's HTTP server on the loopback
 * address with a port the system picks. POSTs to the JSON paths get success true where the body is
 * a JSON object and false where it is not; AD_PATH answers an AdResponse of code 0 with one ad;
 * a path ending in .mp4 gets some bytes; any other path (a monitor hit) gets an empty 200. The
 * path of every request is kept.
 */
public class AdServer {
    public static final String AD_PATH = "/ad/request";
    private static final List<String> JSON_PATHS =
            Arrays.asList("/ad-config/pre_load", "/ad-config/reward_verify", "/user_activities/report");

    private final HttpServer server;
    private final List<String> paths = new CopyOnWriteArrayList<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The paths of the requests received so far, in order. */
    public List<String> paths() {
        return new ArrayList<>(paths);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        byte[] body = readAll(exchange.getRequestBody());
        byte[] reply = new byte[0];
        String type = "text/plain";
        if (JSON_PATHS.contains(path) && "POST".equals(exchange.getRequestMethod())) {
            reply = ("{\"success\": " + isJsonObject(body) + ", \"data\": {}}").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (AD_PATH.equals(path)) {
            reply = AdResponse.newBuilder().setCode(0).setRequestId(UUID.randomUUID().toString())
                    .addAd(Ad.getDefaultInstance()).build().toByteArray();
            type = "application/x-protobuf";
        } else if (path.endsWith(".mp4")) {
            reply = ("video bytes of " + path).getBytes(StandardCharsets.UTF_8);
            type = "video/mp4";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static boolean isJsonObject(byte[] body) {
        try {
            new JSONObject(new String(body, StandardCharsets.UTF_8));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
