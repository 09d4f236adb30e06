/*
 * Stand-in for the panel's HTTP API (ApiUrls): form-encoded POSTs answered from the panel
 * stand-in's data. It checks the token of the saved login and keeps the client logs it gets.
 */
package panelstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Api {
    private final Panel panel;
    private final List<String> clientLogs = new ArrayList<>();
    private final List<String> served = new ArrayList<>();
    private HttpServer server;

    public Api(Panel panel) {
        this.panel = panel;
    }

    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app_api/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> clientLogs() {
        return new ArrayList<>(clientLogs);
    }

    /** The pages answered so far, in order. */
    public synchronized List<String> served() {
        return new ArrayList<>(served);
    }

    private static Map<String, String> form(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return params;
    }

    private void serve(HttpExchange exchange) {
        try {
            Map<String, String> params = form(exchange);
            String page = exchange.getRequestURI().getPath().replace("/app_api/", "");
            System.out.println("[api] " + page + " " + params.keySet());
            JSONObject account = panel.data.getJSONObject("account");
            boolean allowed = account.getString("token").equals(params.get("tkn"))
                    && account.getString("iotName").equals(params.get("mbl"));
            JSONObject answer;
            synchronized (panel) {
                switch (page) {
                    case "get_mqtt_server_settings.php":
                        answer = new JSONObject().put("settings", allowed
                                ? new JSONArray().put(panel.data.getJSONObject("broker")) : new JSONArray());
                        break;
                    case "get_controllers.php":
                        answer = new JSONObject().put("controllers", allowed ? panel.data.getJSONArray("controllers") : new JSONArray());
                        break;
                    case "get_scenarios.php":
                        answer = allowed ? Scenes.catalogue(panel) : new JSONObject().put("scenarios", new JSONArray());
                        break;
                    case "add_client_log.php":
                        if (allowed) {
                            JSONArray logs = new JSONArray(params.get("Logs"));
                            synchronized (this) {
                                for (int i = 0; i < logs.length(); i++) {
                                    clientLogs.add(logs.getString(i));
                                }
                            }
                        }
                        answer = new JSONObject().put("error", allowed ? "FALSE" : "TRUE")
                                .put("op_msg", allowed ? "logs kept" : "unknown client");
                        break;
                    default:
                        exchange.sendResponseHeaders(404, -1);
                        return;
                }
            }
            synchronized (this) {
                served.add(page);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            System.out.println("[api] " + e);
            exchange.close();
        }
    }
}
