/*
 * Stand-in for Twitter, not the real service: a small in-memory server on the JDK's
 * com.sun.net.httpserver for the OAuth 1.0a dance, the credential check, search and status
 * updates that the app uses. It does not check signatures. It listens on 127.0.0.1:80, and
 * stubs/hosts, given to the JVM as -Djdk.net.hosts.file=stubs/hosts, points twitter.com,
 * api.twitter.com and search.twitter.com at it. Start it alone with `java stubs/TwitterServer.java`
 * (port 80 wants root); the tests start it in process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TwitterServer {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    /** request token: its callback, then its verifier once a person has allowed it */
    private final Map<String, String> callbacks = new HashMap<>();
    private final Map<String, String> verifiers = new HashMap<>();
    /** access token: the account's screen name */
    private final Map<String, String> accounts = new HashMap<>();
    /** each status: from_user, text, created_at; newest last */
    private final List<String[]> statuses = new ArrayList<>();

    public TwitterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = params(exchange);
        String token = p.get("oauth_token");
        String account = accounts.get(token);
        if (path.equals("/oauth/request_token")) {
            String requestToken = newToken();
            callbacks.put(requestToken, p.getOrDefault("oauth_callback", "oob"));
            send(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + newToken()
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") && callbacks.containsKey(token)) {
            // Unlike Twitter, which shows the person a page to sign in and allow the app, this
            // stub grants at once: any request token it issued gets a verifier and a redirect to
            // its stored callback, with no login.
            String verifier = newToken();
            verifiers.put(token, verifier);
            exchange.getResponseHeaders().add("Location", callbacks.get(token) + "?oauth_token=" + token
                    + "&oauth_verifier=" + verifier);
            send(exchange, 302, "");
        } else if (path.equals("/oauth/access_token") && token != null
                && verifiers.containsKey(token) && verifiers.get(token).equals(p.get("oauth_verifier"))) {
            callbacks.remove(token);
            verifiers.remove(token);
            String accessToken = newToken();
            String name = "player" + (accounts.size() + 1);
            accounts.put(accessToken, name);
            // Twitter's access token reply also carries user_id; this stub sends only the token
            // pair and screen_name.
            send(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + newToken()
                    + "&screen_name=" + name);
        } else if (path.equals("/account/verify_credentials.json") && account != null) {
            String id = account.substring("player".length());
            send(exchange, 200, "{\"id\":" + id + ",\"screen_name\":\"" + account
                    + "\",\"friends_count\":0,\"followers_count\":0"
                    + ",\"profile_image_url\":\"http://twitter.com/profile_images/" + id + ".png\"}");
        } else if (path.equals("/search.json")) {
            StringBuilder json = new StringBuilder("{\"results\":[");
            String q = p.getOrDefault("q", "");
            for (int i = statuses.size() - 1; i >= 0; i--) {
                String[] s = statuses.get(i);
                // Matching is a plain substring test on the status text, unlike Twitter's search;
                // an empty or missing q matches every status.
                if (!s[1].contains(q)) continue;
                if (json.charAt(json.length() - 1) == '}') json.append(',');
                json.append("{\"from_user\":").append(quote(s[0])).append(",\"text\":").append(quote(s[1]))
                        .append(",\"created_at\":").append(quote(s[2])).append('}');
            }
            send(exchange, 200, json.append("]}").toString());
        } else if (path.equals("/statuses/update.json") && account != null) {
            String status = p.getOrDefault("status", "");
            // a status with nothing but hashtags says nothing
            if (status.replaceAll("#\\S+", "").isBlank()) {
                send(exchange, 403, "{\"error\":\"empty status\"}");
                return;
            }
            // There is no length limit and no duplicate check here, whereas Twitter rejects
            // statuses that are too long or duplicated.
            statuses.add(new String[] {account, status, new Date().toString()});
            send(exchange, 200, "{\"text\":" + quote(status) + "}");
        } else if (path.startsWith("/profile_images/")) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) image.setRGB(x, y, 0x1DA1F2);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        } else {
            // Unknown paths also get 401 here, where Twitter answers 404.
            send(exchange, 401, "{\"error\":\"Could not authenticate you.\"}");
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The query, the form body and the OAuth parameters of the Authorization header. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            Matcher m = OAUTH_PARAM.matcher(auth);
            while (m.find()) params.put(m.group(1), decode(m.group(2)));
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new TwitterServer(80);
        System.out.println("Twitter stand-in on http://127.0.0.1:80/");
    }
}
