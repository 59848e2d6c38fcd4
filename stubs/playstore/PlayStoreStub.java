// Stand-in for the Play Store's search pages, which can't be reached here: a small server on
// 127.0.0.1 that answers /store/search from catalog.txt beside it (package;name;developer), the
// apps whose name or package holds every word of the query, in catalog order, 48 a page from
// "start", with the paging data in the page's script while more remain, and a plain icon.
package playstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlayStoreStub {

    private static final int PAGE_SIZE = 48;

    private final List<String[]> catalog = new ArrayList<>();
    private final HttpServer server;

    public PlayStoreStub() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                PlayStoreStub.class.getResourceAsStream("catalog.txt"), StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.isBlank())
                catalog.add(line.split(";"));
        }
        reader.close();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/store/search", this::search);
        server.createContext("/icon.png", this::icon);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String query = params.getOrDefault("q", "");
        List<String[]> found = new ArrayList<>();
        for (String[] app : catalog) {
            if (matches(app, query))
                found.add(app);
        }
        int start = Math.min(Integer.parseInt(params.getOrDefault("start", "0")), found.size());
        int end = Math.min(start + PAGE_SIZE, found.size());

        StringBuilder html = new StringBuilder("<html><head><script>var pageData = ");
        if (end < found.size()) {
            // The next page's path, its query encoded twice, and a page token, as quoted fields.
            String encodedQuery = URLEncoder.encode(URLEncoder.encode(query, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            html.append("[\\x22/store/search?c\\\\u003dapps\\\\u0026q\\\\u003d").append(encodedQuery)
                    .append("\\x22,\\x22page").append(end).append("\\x22];");
        } else {
            html.append("null;");
        }
        html.append("</script></head><body><div class=\"card-list\">");
        for (String[] app : found.subList(start, end)) {
            html.append("<div class=\"card\"><a class=\"card-click-target\" href=\"/store/apps/details?id=")
                    .append(escape(app[0])).append("\"></a><img class=\"cover-image\" src=\"")
                    .append(getUrl()).append("/icon.png\"><a class=\"title\" title=\"").append(escape(app[1]))
                    .append("\">").append(escape(app[1])).append("</a><a class=\"subtitle\" title=\"")
                    .append(escape(app[2])).append("\">").append(escape(app[2])).append("</a></div>");
        }
        html.append("</div></body></html>");
        respond(exchange, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean matches(String[] app, String query) {
        String text = (app[0] + " " + app[1]).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!text.contains(word))
                return false;
        }
        return true;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /**
     * Every result links to this same icon, whereas the store serves each app its own.
     */
    private void icon(HttpExchange exchange) throws IOException {
        InputStream in = PlayStoreStub.class.getResourceAsStream("icon.png");
        respond(exchange, "image/png", in.readAllBytes());
        in.close();
    }

    private static void respond(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
