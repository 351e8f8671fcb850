/*
 * Stand-in for the servers the app talks to, which can't be reached here: the API server
 * (settings, play requests, app updates), the playlist host, the EPG server and the logo server.
 * It listens on 127.0.0.1 and computes every answer from the request and its data files: an M3U
 * playlist (where "${stub}" stands for this server's address), a listings file of programmes by
 * time of day, and a folder of logos named after their channels.
 */
package li.mytv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer
{
    private final Path playlistFile;
    private final Path listingsFile;
    private final Path logosDir;
    private final long epgTtlSeconds;
    private final Map<String, String> pendingResolves = new ConcurrentHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private volatile int latestVersion;
    private HttpServer server;
    private String base;

    public StubServer(Path playlistFile, Path listingsFile, Path logosDir, int latestVersion, long epgTtlSeconds)
    {
        this.playlistFile = playlistFile;
        this.listingsFile = listingsFile;
        this.logosDir = logosDir;
        this.latestVersion = latestVersion;
        this.epgTtlSeconds = epgTtlSeconds;
    }

    /** The sample data under the stubs folder, which the build names in the mytv.stubs property. */
    public static StubServer withSampleData(int latestVersion)
    {
        Path stubs = Path.of(System.getProperty("mytv.stubs", "stubs"), "data");
        Path playlist = Path.of(System.getProperty("mytv.playlist", stubs.resolve("sample.m3u").toString()));
        Path listings = Path.of(System.getProperty("mytv.listings", stubs.resolve("listings.txt").toString()));
        return new StubServer(playlist, listings, stubs.resolve("logos"), latestVersion, 6 * 3600);
    }

    /** Starts on the given port (0 for a free one) and points the app's host properties here. */
    public StubServer start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("mytv.api", base + "/api/");
        System.setProperty("mytv.epg", base + "/epg");
        System.setProperty("mytv.logos", base + "/logos/%s.png");
        return this;
    }

    public void stop()
    {
        server.stop(0);
    }

    public String base()
    {
        return base;
    }

    /** Whether the logo server has a logo for the channel. */
    public boolean hasLogo(String channel)
    {
        return Files.isRegularFile(logosDir.resolve(channel + ".png"));
    }

    /** The newest app version that the update endpoint offers. */
    public void latestVersion(int version)
    {
        latestVersion = version;
    }

    /** One request that the stub answered: its method, path, headers and body. */
    public static class Request
    {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(HttpExchange exchange, String body)
        {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            this.body = body;
        }
    }

    /** The requests so far, in order, whose method and path start with the given text. */
    public synchronized List<Request> requests(String methodAndPath)
    {
        List<Request> found = new ArrayList<>();
        for (Request request : requests)
        {
            if ((request.method + " " + request.path).startsWith(methodAndPath))
            {
                found.add(request);
            }
        }
        return found;
    }

    private synchronized void record(Request request)
    {
        requests.add(request);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        record(new Request(exchange, body));
        try
        {
            if (path.equals("/api/settings"))
            {
                sendJson(exchange, 200, new JSONObject().put("data", new JSONObject()
                        .put("playlist_location", base + "/playlist.m3u")
                        .put("premium_teaser_location", base + "/premium")));
            }
            else if (path.equals("/playlist.m3u"))
            {
                send(exchange, 200, "audio/x-mpegurl", playlist().getBytes(StandardCharsets.UTF_8));
            }
            else if (path.equals("/epg") && method.equals("POST"))
            {
                send(exchange, 200, "application/octet-stream", epgDatabase(new JSONArray(body)));
            }
            else if (path.equals("/api/channel/play") && method.equals("POST"))
            {
                play(exchange, new JSONObject(body));
            }
            else if (path.startsWith("/api/update/app/android/mobile/"))
            {
                int version = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
                JSONObject data = new JSONObject();
                if (latestVersion > version)
                {
                    data.put("url", base + "/update/" + latestVersion + ".apk");
                }
                sendJson(exchange, 200, new JSONObject().put("data", data));
            }
            else if (path.equals("/resolve"))
            {
                // The body of a resolve page is the stream URL it stands for.
                send(exchange, 200, "text/plain", query(exchange, "to").getBytes(StandardCharsets.UTF_8));
            }
            else if (path.startsWith("/logos/") && Files.isRegularFile(logosDir.resolve(path.substring(7))))
            {
                send(exchange, 200, "image/png", Files.readAllBytes(logosDir.resolve(path.substring(7))));
            }
            else
            {
                send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (Exception e)
        {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String playlist() throws IOException
    {
        return Files.readString(playlistFile).replace("${stub}", base);
    }

    private Set<String> playlistUrls() throws IOException
    {
        Set<String> urls = new HashSet<>();
        for (String line : playlist().split("\n"))
        {
            if (line.contains("://") && !line.startsWith("#"))
            {
                urls.add(line.trim());
            }
        }
        return urls;
    }

    /**
     * {"play": url} gives video_play for a playlist URL, or an http_get round trip for one that
     * must be resolved first; {"action_result": ...} finishes that round trip with the URL that
     * the fetched body gave. Anything else is an HTTP error.
     */
    private void play(HttpExchange exchange, JSONObject request) throws Exception
    {
        JSONObject action;
        if (request.has("play") && playlistUrls().contains(request.getString("play")))
        {
            String url = request.getString("play");
            if (url.startsWith(base + "/resolve"))
            {
                String uid = UUID.randomUUID().toString();
                pendingResolves.put(uid, url);
                action = new JSONObject().put("cmd", "http_get").put("uid", uid)
                        .put("options", new JSONObject().put("url", url)
                                .put("headers", new JSONObject().put("X-Resolve", uid)))
                        .put("result", new JSONObject().put("cmd", "http_post")
                                .put("options", new JSONObject().put("url", "api_action")));
            }
            else
            {
                action = videoPlay(url);
            }
        }
        else if (request.has("action_result")
                && pendingResolves.remove(request.getJSONObject("action_result").getString("uid")) != null)
        {
            String encoded = request.getJSONObject("action_result").getJSONObject("data").getString("body");
            action = videoPlay(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8).trim());
        }
        else
        {
            send(exchange, 404, "text/plain", ("unknown stream: " + request).getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendJson(exchange, 200, new JSONObject().put("response",
                new JSONObject().put("actions", new JSONArray().put(action))));
    }

    private static JSONObject videoPlay(String url) throws Exception
    {
        return new JSONObject().put("cmd", "video_play").put("options", new JSONObject().put("url", url));
    }

    /**
     * An SQLite file with table epg(c, t, s, e) for the posted channels, their programmes laid on
     * yesterday, today and tomorrow (each ends when the next starts), and table settings(n, v)
     * whose epg_ttl row is the file's expiry, all in Unix seconds.
     */
    private byte[] epgDatabase(JSONArray channels) throws Exception
    {
        Set<String> wanted = new HashSet<>();
        for (int i = 0; i < channels.length(); i++)
        {
            wanted.add(channels.getString(i));
        }
        List<String[]> listings = new ArrayList<>();
        for (String line : Files.readAllLines(listingsFile))
        {
            String[] fields = line.split("\\|");
            if (!line.startsWith("#") && fields.length >= 3 && wanted.contains(fields[0]))
            {
                listings.add(fields);
            }
        }
        Path file = Files.createTempFile("epg", ".db");
        Files.delete(file);
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file))
        {
            try (Statement create = db.createStatement())
            {
                create.execute("CREATE TABLE epg (c TEXT, t TEXT, s INTEGER, e INTEGER)");
                create.execute("CREATE TABLE settings (n TEXT, v INTEGER)");
            }
            ZoneId zone = ZoneId.systemDefault();
            LocalDate today = LocalDate.now(zone);
            try (PreparedStatement insert = db.prepareStatement("INSERT INTO epg (c, t, s, e) VALUES (?, ?, ?, ?)"))
            {
                for (int i = 0; i < listings.size(); i++)
                {
                    String[] programme = listings.get(i);
                    boolean lastOfChannel = i + 1 == listings.size() || !listings.get(i + 1)[0].equals(programme[0]);
                    LocalTime start = LocalTime.parse(programme[1]);
                    for (int day = -1; day <= 1; day++)
                    {
                        long s = today.plusDays(day).atTime(start).atZone(zone).toEpochSecond();
                        long e = lastOfChannel
                                ? today.plusDays(day + 1).atStartOfDay(zone).toEpochSecond()
                                : today.plusDays(day).atTime(LocalTime.parse(listings.get(i + 1)[1])).atZone(zone).toEpochSecond();
                        insert.setString(1, programme[0]);
                        insert.setString(2, programme[2]);
                        insert.setLong(3, s);
                        insert.setLong(4, e);
                        insert.addBatch();
                    }
                }
                insert.executeBatch();
            }
            try (PreparedStatement ttl = db.prepareStatement("INSERT INTO settings (n, v) VALUES ('epg_ttl', ?)"))
            {
                ttl.setLong(1, System.currentTimeMillis() / 1000L + epgTtlSeconds);
                ttl.executeUpdate();
            }
        }
        byte[] bytes = Files.readAllBytes(file);
        Files.delete(file);
        return bytes;
    }

    private static String query(HttpExchange exchange, String name)
    {
        for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
        {
            if (pair.startsWith(name + "="))
            {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws Exception
    {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
