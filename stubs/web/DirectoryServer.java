/*
 * Stand-in for the two web services obveVia calls, in one small HTTP server on 127.0.0.1:
 * - the station directory, http://www.stations.example/search_links/app-functions/ (getID.php, getGenres.php,
 *   getPicks.php, Search.php, reportStation.php, getMessage.php): a working replacement over the stations of
 *   stations.txt (name||url||bitrate||listeners||genre, pointing at the local Icecast of stations.sh) and the
 *   text of message.txt;
 * - the ad service, http://soma.smaato.com/oapi/reqAd.jsp: a plain stand-in that hands out ad ids, and for an
 *   id a link to a plain banner PNG of the asked size that it serves itself.
 * The MIDlet reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests
 * arrive with absolute URLs and are answered by path. Usage: DirectoryServer <port> [<folder of the data files>]
 */
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class DirectoryServer {
    static final int PAGE_SIZE = 5;
    static final int PICKS = 5;

    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> keywords = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicLong ids = new AtomicLong(100000 + System.currentTimeMillis() % 100000);
    private final Path folder;

    public DirectoryServer(Path folder) {
        this.folder = folder;
    }

    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (name.equals("banner.png")) {
                reply(exchange, "image/png", banner(number(query.get("width"), 100), number(query.get("height"), 40)));
            } else {
                String text = answer(name, query);
                if (text == null) {
                    reply(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    reply(exchange, "text/html", text.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /* the body for a directory or ad request, null for an unknown one */
    String answer(String name, Map<String, String> query) throws IOException {
        switch (name) {
            case "getID.php":
                return String.valueOf(ids.incrementAndGet());
            case "getGenres.php": {
                Set<String> genres = new LinkedHashSet<>();
                for (String line : lines("stations.txt")) {
                    genres.add(line.split("\\|\\|")[4]);
                }
                return String.join("<br>", genres);
            }
            case "getPicks.php": {
                List<String> lines = lines("stations.txt");
                Collections.shuffle(lines);
                return String.join("<br>", lines.subList(0, Math.min(PICKS, lines.size())));
            }
            case "Search.php":
                return search(query.getOrDefault("Genr", ""), query.getOrDefault("search", ""),
                        number(query.get("Page"), 1));
            case "reportStation.php":
                String link = query.getOrDefault("Link", "");
                reports.add(link);
                System.out.println("DirectoryServer: station reported: " + link);
                return "OK";
            case "getMessage.php":
                return String.join(" ", lines("message.txt"));
            case "reqAd.jsp":
                return ad(query);
            default:
                return null;
        }
    }

    String search(String genre, String keyword, int page) throws IOException {
        List<String> found = new ArrayList<>();
        keywords.add(keyword);
        for (String line : lines("stations.txt")) {
            String[] station = line.split("\\|\\|");
            if ((genre.isEmpty() || station[4].equalsIgnoreCase(genre))
                    && station[0].toLowerCase().contains(keyword.toLowerCase())) {
                found.add(line);
            }
        }
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        return from >= found.size() ? "" : String.join("<br>", found.subList(from, Math.min(from + PAGE_SIZE, found.size())));
    }

    String ad(Map<String, String> query) {
        String user = query.getOrDefault("user", "");
        String head = "<?xml version=\"1.0\"?><response><status>success</status>";
        if (user.isEmpty()) {
            return head + "<user><id>" + ids.incrementAndGet() + "</id></user></response>";
        }
        return head + "<ads><ad type=\"IMG\"><link>http://soma.smaato.com/oapi/banner.png?width="
                + number(query.get("width"), 100) + "&height=" + number(query.get("height"), 40)
                + "</link><action target=\"http://soma.smaato.com/oapi/click.jsp?user=" + user + "\"/></ad></ads></response>";
    }

    private List<String> lines(String file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(folder.resolve(file), StandardCharsets.ISO_8859_1)) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static byte[] banner(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0x2a7fd4);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IOException | IllegalArgumentException e) {
                    // kept as it came
                }
                parameters.put(eq < 0 ? pair : pair.substring(0, eq), value);
            }
        }
        return parameters;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        reply(exchange, 200, type, body);
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path folder = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "web");
        int port = new DirectoryServer(folder).start(Integer.parseInt(args[0]));
        System.out.println("DirectoryServer: listening on 127.0.0.1:" + port);
    }
}
