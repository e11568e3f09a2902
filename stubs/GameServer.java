/*
 * Stand-in for the game's HTTP server, not the real one: a small in-memory server on the JDK's
 * com.sun.net.httpserver that answers the app's commands from its own state (users, rooms and
 * their members). Start it alone with `java stubs/GameServer.java PORT` and point the app at it
 * with -Dsangokushi.server=http://127.0.0.1:PORT/ ; the tests start it in process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameServer {
    static class User {
        String id, name, country, session;
        int wins, losses, soldiers = 100;
    }

    static class Room {
        String id, place, attack, defence;
        int days;
        List<User> members = new ArrayList<>();

        Room(String id, String place, String attack, String defence, int days) {
            this.id = id; this.place = place; this.attack = attack; this.defence = defence; this.days = days;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();

    public GameServer(int port) throws IOException {
        addRoom(new Room("1", "官渡", "1", "2", 3));
        addRoom(new Room("2", "赤壁", "1", "2", 0));
        addRoom(new Room("3", "長坂", "1", "3", 1));
        addRoom(new Room("4", "夷陵", "2", "3", 0));
        addRoom(new Room("5", "五丈原", "3", "1", 12));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", this::index);
        server.createContext("/authenticate/auth", this::authenticate);
        server.start();
    }

    private void addRoom(Room room) {
        rooms.put(room.id, room);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void index(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange);
        String code = String.valueOf(p.get("data"));
        User user = users.get(p.get("userid"));
        Room room = rooms.get(p.get("roomid"));
        String reply;
        switch (code) {
            case "U01001":
                reply = register(p.get("un"));
                break;
            case "U01002":
                reply = user == null ? error(code, "03000") : code + ",0";
                break;
            case "U01005":
                reply = user == null ? error(code, "03000") : code + ",0>>" + user.wins + "," + user.losses;
                break;
            case "R01001":
                StringBuilder lobby = new StringBuilder(code + ",0");
                for (Room r : rooms.values()) {
                    lobby.append(">>").append(String.join(",", r.id, r.place, r.days > 0 ? "2" : "0",
                            r.attack, r.defence, "", "", String.valueOf(r.days)));
                }
                reply = lobby.toString();
                break;
            case "B01002":
                reply = room == null ? error(code, "01000") : code + ",0" + members(room);
                break;
            case "R01003":
                if (room == null || user == null
                        || !(user.country.equals(room.attack) || user.country.equals(room.defence))) {
                    reply = error(code, "04000");
                } else {
                    if (!room.members.contains(user)) room.members.add(user);
                    reply = code + ",0";
                }
                break;
            case "R01004":
                if (room != null) room.members.remove(user);
                reply = code + ",0";
                break;
            default:
                reply = error(code, "01000");
        }
        send(exchange, 200, reply);
    }

    private String register(String name) {
        if (name == null || name.isEmpty()) return error("U01001", "01000");
        for (User u : users.values()) {
            if (u.name.equals(name)) return error("U01001", "02000");
        }
        User user = new User();
        user.id = String.valueOf(1001 + users.size());
        user.name = name;
        user.country = String.valueOf(users.size() % 3 + 1);
        user.session = UUID.randomUUID().toString().replace("-", "");
        users.put(user.id, user);
        return "U01001,0," + user.session + ">>" + user.id + "," + user.country + "," + user.name;
    }

    /** One record a member: the first member of a country leads it ("s"), the rest are soldiers. */
    private String members(Room room) {
        StringBuilder out = new StringBuilder();
        List<String> led = new ArrayList<>();
        for (User u : room.members) {
            String role = led.contains(u.country) ? "u" : "s";
            led.add(u.country);
            out.append(">>").append(String.join(",", role, u.name, u.country, "", String.valueOf(u.soldiers)));
        }
        return out.toString();
    }

    private static String error(String code, String errorCode) {
        return code + ",1>>" + errorCode;
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange);
        String id = p.get("twitter_id");
        if (p.get("oauth_token") == null || p.get("oauth_verifier") == null || id == null) {
            send(exchange, 400, "{}");
            return;
        }
        send(exchange, 200, "{\"account\":{\"twitter_id\":\"" + id
                + "\",\"profile_image_url\":\"http://twitter.com/profile_images/" + id + ".png\"}}");
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) body = body.isEmpty() ? query : body + "&" + query;
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]));
        System.out.println("game stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
