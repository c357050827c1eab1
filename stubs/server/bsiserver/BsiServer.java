/*
 * Replacement of the BSI content server, which cannot be had here. It answers the
 * requests of the app's Api classes and of its image loader from a data file
 * (bsi-data.json beside it, or another one a test names), computing each answer
 * from that data. It listens on 127.0.0.1 at the port of the http.proxyPort
 * setting: the app's requests for the server's fixed addresses reach it as a proxy.
 */
package bsiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.imageio.ImageIO;

public class BsiServer implements HttpHandler {

    private final JSONObject data;
    private final List<String> visitors = new ArrayList<>();
    private HttpServer server;

    private BsiServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the replacement with bsi-data.json. */
    public static BsiServer start() throws IOException {
        return start("bsi-data.json");
    }

    /** Starts the replacement with a data file on the class path, beside this class. */
    public static BsiServer start(String dataFile) throws IOException {
        try (InputStream in = BsiServer.class.getResourceAsStream(dataFile);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            BsiServer bsiServer = new BsiServer(new JSONObject(scanner.next()));
            int port = Integer.parseInt(System.getProperty("http.proxyPort"));
            bsiServer.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            bsiServer.server.createContext("/", bsiServer);
            bsiServer.server.start();
            return bsiServer;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The gcmTokens the visitors have posted, in order. */
    public synchronized List<String> visitors() {
        return new ArrayList<>(visitors);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.replaceAll("^/+|/+$", "").split("/");
            if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/visitors")) {
                String token = queryField(read(exchange), "gcmToken");
                if (token == null || token.isEmpty()) {
                    send(exchange, 400, "text/plain", new byte[0]);
                } else {
                    synchronized (this) {
                        visitors.add(token);
                    }
                    send(exchange, 201, "application/json", new JSONObject().put("gcmToken", token).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", placeholder());
            } else if (path.matches("/api/categories/?")) {
                sendJson(exchange, data.opt("categories"));
            } else if (path.matches("/api/others/?")) {
                sendJson(exchange, data.opt("others"));
            } else if (path.matches("/api/news/subCategory/\\d+/?")) {
                sendJson(exchange, newsOfSubCategory(Integer.parseInt(parts[3])));
            } else if (path.matches("/api/news/search/keyword/?")) {
                sendJson(exchange, search(queryField(exchange.getRequestURI().getRawQuery(), "keyword")));
            } else if (path.matches("/api/news/\\d+/?")) {
                JSONObject news = newsById(Integer.parseInt(parts[2]));
                if (news == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    sendJson(exchange, news);
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private JSONArray allNews() {
        JSONArray news = data.optJSONArray("news");
        return news == null ? new JSONArray() : news;
    }

    // A news item as the lists give it: without its lessonWord, which only GET /api/news/{id} gives.
    private static JSONObject listed(JSONObject news) throws org.json.JSONException {
        JSONObject copy = new JSONObject(news.toString());
        copy.remove("lessonWord");
        return copy;
    }

    private JSONArray newsOfSubCategory(int subCategoryId) throws org.json.JSONException {
        JSONArray answer = new JSONArray();
        JSONArray news = allNews();
        for (int i = 0; i < news.length(); i++) {
            JSONArray subCategories = news.getJSONObject(i).getJSONArray("SubCategories");
            for (int j = 0; j < subCategories.length(); j++) {
                if (subCategories.getJSONObject(j).getInt("id") == subCategoryId) {
                    answer.put(listed(news.getJSONObject(i)));
                    break;
                }
            }
        }
        return answer;
    }

    private JSONArray search(String keyword) throws org.json.JSONException {
        JSONArray answer = new JSONArray();
        if (keyword == null || keyword.trim().isEmpty()) {
            return answer;
        }
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        JSONArray news = allNews();
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            String text = (item.optString("title") + "\n" + item.optString("content")).toLowerCase(Locale.ROOT);
            if (text.contains(key)) {
                answer.put(listed(item));
            }
        }
        return answer;
    }

    private JSONObject newsById(int id) throws org.json.JSONException {
        JSONArray news = allNews();
        for (int i = 0; i < news.length(); i++) {
            if (news.getJSONObject(i).getInt("id") == id) {
                return news.getJSONObject(i);
            }
        }
        return null;
    }

    private static byte[] placeholder() throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0xc5, 0xc5, 0xc5));
        graphics.fillRect(0, 0, 320, 180);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private static String queryField(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (URLDecoder.decode(nameValue[0], "UTF-8").equals(name)) {
                return nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "";
            }
        }
        return null;
    }

    // Answers a JSON value as it stands in the data; a value that is no JSON array or object
    // (a broken entry) is answered as its plain text.
    private static void sendJson(HttpExchange exchange, Object value) throws IOException {
        String body = value == null ? "" : value.toString();
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
