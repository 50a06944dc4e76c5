/*
 * Stand-in for the game server that R.string.server_adress names (its own code is not part of this
 * project): an HTTP server on this machine that answers the app's calls from the data files beside
 * it. POST functions/questions/level/N gives level N's questions from questions.json, POST
 * functions/prize/info the prize pictures of the levels from prizes.json, GET pictures/NAME a file
 * of this folder; POST functions/winner/add and functions/notify are recorded in the order they
 * come. Tests start it on the port of that setting.
 */
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServer {

    private final HttpServer server;
    private final File dataDir;
    private final List<String> winners = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> notifications = Collections.synchronizedList(new ArrayList<String>());

    public GameServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/functions/questions/level/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String level = path.substring(path.lastIndexOf('/') + 1);
            JsonNode questions = new ObjectMapper().readTree(new File(dataDir, "questions.json")).get(level);
            reply(exchange, questions == null ? 404 : 200, questions == null ? "[]" : questions.toString());
        });
        server.createContext("/functions/prize/info", exchange -> reply(exchange, 200, read("prizes.json")));
        server.createContext("/functions/winner/add", exchange -> {
            winners.add(body(exchange));
            reply(exchange, 200, "{\"status\":\"added\"}");
        });
        server.createContext("/functions/notify", exchange -> {
            notifications.add(body(exchange));
            reply(exchange, 200, "{\"status\":\"sent\"}");
        });
        server.createContext("/pictures/", exchange -> {
            File picture = new File(dataDir, new File(exchange.getRequestURI().getPath()).getName());
            byte[] bytes = picture.isFile() ? Files.readAllBytes(picture.toPath()) : new byte[0];
            exchange.sendResponseHeaders(picture.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /** The bodies of the winner/add calls, as JSON text. */
    public List<String> getWinners() {
        return new ArrayList<>(winners);
    }

    /** The bodies of the notify calls, as JSON text. */
    public List<String> getNotifications() {
        return new ArrayList<>(notifications);
    }

    public void stop() {
        server.stop(0);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String body(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
