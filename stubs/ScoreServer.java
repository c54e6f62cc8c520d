// A plain stand-in for the score server that FinalCalc posts to (http://scores.example/finalcalc.php),
// which can't be had here. It listens on 127.0.0.1 at the port it is given, answers
// POST /finalcalc.php (form fields user_name, totalcount, selected) by adding totalcount to that
// user's total, kept in memory, and answering the new total as plain text; anything else gets 404.
// Each answered form is printed. Run: java stubs/ScoreServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ScoreServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Map<String, Long> totals = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String answer = null;
            if ("POST".equals(exchange.getRequestMethod())
                    && "/finalcalc.php".equals(exchange.getRequestURI().getPath())) {
                Map<String, String> form = new TreeMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String field : body.split("&")) {
                    String[] pair = field.split("=", 2);
                    form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                            pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
                }
                synchronized (totals) {
                    answer = String.valueOf(totals.merge(form.get("user_name"),
                            Long.parseLong(form.get("totalcount")), Long::sum));
                }
                System.out.println(form + " -> " + answer);
            }
            byte[] reply = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("ScoreServer listening on 127.0.0.1:" + port);
    }
}
