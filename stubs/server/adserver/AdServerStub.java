// Stand-in for the ad server (adserver.example) and the landing and lead hosts, for tests and the example:
// an HTTP server on 127.0.0.1 that the JVM's http.proxyHost/http.proxyPort point the code's http:// hosts at.
// It records each request; it answers /ads/lpnavi.php?adid=N from stubs/server/lpnavi.json (404 for an adid it
// lacks), /cpro/ui/mads.php with the request's query as JSON, and the rest with an empty 200.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdServerStub implements HttpHandler {
    final HttpServer server;
    final List<String> requests = new ArrayList<String>();

    public AdServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** Waits up to 5 s for a request whose URL holds the given part; null when none came. */
    public String await(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String request : requests()) {
                if (request.contains(part)) {
                    return request;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    static JSONObject query(String rawQuery) throws Exception {
        JSONObject params = new JSONObject();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(exchange.getRequestURI().toString());
        }
        int status = 200;
        String body = "";
        try {
            if (path.equals("/ads/lpnavi.php")) {
                String navi = new String(Files.readAllBytes(Paths.get("stubs/server/lpnavi.json")), "UTF-8");
                Object keywords = new JSONObject(navi).opt(query(exchange.getRequestURI().getRawQuery()).optString("adid"));
                status = keywords == null ? 404 : 200;
                body = keywords == null ? "" : keywords.toString();
            } else if (path.equals("/cpro/ui/mads.php")) {
                body = query(exchange.getRequestURI().getRawQuery()).toString();
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
