// A stand-in for the IPTV portal server (which can't be had here): answers the app's ApiService calls from portal-data.json,
// and serves every media file as one short clip of silence (a WAV).
package portal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The portal on 127.0.0.1. Form fields are read from a POST body (application/x-www-form-urlencoded)
 * and from the query string alike; fields not listed are accepted and ignored (k, cs, check, mac, sn,
 * model, p, lang). JSON names are the @JsonProperty names of the app's models.
 *
 * <pre>
 * path                       ApiService method     fields read              answer
 * POST /login                getLogin,             usercode, client         [Login]: status never "ACTIVE": "INACTIVE"
 *                            loginWithClient                                for a code, "INVALID" for none; client (a
 *                                                                           distributor message) is kept per code
 * POST /servers              getServers            -                        [Server] {name, pid, servers{"1"}, linktig}
 * POST /channels             getChannels           -                        [Channel] every category but "PopCorn"
 * POST /popcorn              getChannels           -                        [Channel] of category "PopCorn"
 * POST /vods                 getVods               page                     [Vod] (Video names)
 * POST /vodinfo              getVodInfo            itemid                   [VodInfo], [] for an unknown id
 * POST /series               getSeries             page                     [Series] (Video names)
 * POST /seriesinfo           getSeriesInfo         itemid                   [SeriesInfo], [] for an unknown id
 * POST /episodes             getEpisodes           itemid (a series id)     [Episode]
 * POST /subtitles            getSubtitles          itemid (VOD or series)   [Subtitle]
 * POST /music                getMusic              -                        [Music]
 * POST /radios               getRadios             -                        [Radio]
 * POST /entertainment        getEntertainment      -                        [Entertainment]
 * POST /favorites            getFavorites          usercode                 [FavItem] {itemtype, itemid} of the code
 * POST /favorites/add        getFavorites          usercode, itemtype,      the same list after adding; 404 for an
 * POST /favorites/del                              itemid                   item that does not exist
 * GET  /updates              getUpdates            -                        [Update] {version, path (the APK URL)}
 * GET  /epg?id=ID            getBody               id (a Channel's epg)     [Epg] {start_ut, stop_ut, name{}, desc{}}
 * GET  /weather              getBody               -                        yahoo Query {query{results{channel{item{condition{temp}}}}}}
 * GET  /extract?pid=P&type=T getBody               pid, type c|s|v          text/plain: the playable URL of the
 *                                                                           channel, episode or VOD with that pid
 * GET  /image/NAME.png       getBody               -                        a solid placeholder PNG, colour by NAME
 * GET  /media/KIND/FILE      -                     -                        the clip: clipSeconds of silence as a WAV
 *                                                                           (audio/wav), which ExoPlayer and the framework's
 *                                                                           players read, the same for every file;
 *                                                                           /media/sub/ID.srt is the subtitle's SRT text
 * GET  /live/USER/PASS/ID.ts -                     -                        the clip, for TestActivity's two streams
 * GET  /apk/FILE.apk         -                     -                        apkBytes small bytes (the update APK)
 * </pre>
 * page: 1-based, pageSize items a page; empty or 0 answers every item. Paths starting with "/" in the
 * data become URLs of this server; link, videoLink and audio links are then Base64-encoded (the app
 * decodes them with decryptResponse(link, 2)), except in entertainment and subtitles, sent plain.
 * Pages past the end, unknown ids and unknown files: [] or 404.
 */
public class PortalServer {

    private static final String[] VIDEO_NAMES = {"id", "name", "genre", "audio", "category", "year", "date", "age", "picture"};
    private static final String[] VOD_INFO_NAMES = {"id", "pid", "name", "year", "duration", "actors", "producer", "rate",
            "picture", "videoLink", "videotube", "trailerLink", "description_en", "description_ar", "description_fr",
            "description_br", "time"};
    private static final String[] SERIES_INFO_NAMES = {"id", "name", "year", "picture", "videoLink", "trailerLink",
            "description_en", "description_ar", "description_fr", "description_br"};

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final HttpServer server;
    // usercode -> "itemtype:itemid" in the order added
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    // usercode -> the distributor messages sent with login's client field
    private final Map<String, Set<String>> messages = new ConcurrentHashMap<>();

    public PortalServer(int port) throws IOException {
        this(port, new File("stubs/portal/portal-data.json"));
    }

    public PortalServer(int port, File dataFile) throws IOException {
        data = mapper.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "portal");
            thread.setDaemon(true);
            return thread;
        }));
    }

    public PortalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // The base URL of this server, e.g. "http://127.0.0.1:8090"
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public Set<String> getMessages(String usercode) {
        return messages.getOrDefault(usercode, new LinkedHashSet<>());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        PortalServer portal = args.length > 1 ? new PortalServer(port, new File(args[1])) : new PortalServer(port);
        portal.start();
        System.out.println("Portal stand-in listening on " + portal.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = readForm(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/image/")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.startsWith("/media/") || path.startsWith("/apk/") || path.startsWith("/live/")) {
                sendFile(exchange, path);
            } else if (path.equals("/extract")) {
                String url = extract(form.get("type"), form.get("pid"));
                if (url == null) {
                    sendError(exchange, 404, "no item with pid " + form.get("pid"));
                } else {
                    send(exchange, 200, "text/plain; charset=utf-8", url.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/favorites")) {
                favorite(exchange, path, form);
            } else {
                JsonNode answer = answer(path, form);
                if (answer == null) {
                    sendError(exchange, 404, "unknown path " + path);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
                }
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    // The JSON answer of a path, or null for an unknown path
    private JsonNode answer(String path, Map<String, String> form) {
        String itemid = form.getOrDefault("itemid", "");
        switch (path) {
            case "/login":
                return mapper.createArrayNode().add(login(form.getOrDefault("usercode", ""), form.get("client")));
            case "/servers":
                return servers();
            case "/channels":
            case "/popcorn":
                ArrayNode channels = mapper.createArrayNode();
                for (JsonNode channel : data.get("channels")) {
                    if (channel.get("category").asText().equals("PopCorn") == path.equals("/popcorn")) {
                        channels.add(copy(channel, true));
                    }
                }
                return channels;
            case "/vods":
            case "/series":
                ArrayNode videos = mapper.createArrayNode();
                for (JsonNode video : page(data.get(path.substring(1)), form.get("page"))) {
                    videos.add(pick(video, VIDEO_NAMES));
                }
                return videos;
            case "/vodinfo":
                JsonNode vod = find(data.get("vods"), "id", itemid);
                return vod == null ? mapper.createArrayNode() : mapper.createArrayNode().add(pick(vod, VOD_INFO_NAMES));
            case "/seriesinfo":
                JsonNode series = find(data.get("series"), "id", itemid);
                return series == null ? mapper.createArrayNode() : mapper.createArrayNode().add(pick(series, SERIES_INFO_NAMES));
            case "/episodes":
                return copyAll(child(find(data.get("series"), "id", itemid), "episodes"), true);
            case "/subtitles":
                JsonNode item = find(data.get("vods"), "id", itemid);
                return copyAll(child(item != null ? item : find(data.get("series"), "id", itemid), "subtitles"), false);
            case "/music":
                return copyAll(data.get("musics"), true);
            case "/radios":
                return copyAll(data.get("radios"), true);
            case "/entertainment":
                return copyAll(data.get("entertainment"), false);
            case "/updates":
                return mapper.createArrayNode().add(copy(data.get("update"), false));
            case "/epg":
                return epg(form.getOrDefault("id", ""));
            case "/weather":
                ObjectNode query = mapper.createObjectNode();
                // Only condition.temp is set, as text; the Yahoo Query answer also carried count,
                // created and lang beside results, and code, date and text beside temp.
                query.putObject("query").putObject("results").putObject("channel").putObject("item")
                        .putObject("condition").put("temp", data.get("weather").get("temp").asText());
                return query;
            default:
                return null;
        }
    }

    // The account answer: the data's distributor and counts, and a status that is never "ACTIVE"
    private ObjectNode login(String usercode, String client) {
        ObjectNode login = data.get("login").deepCopy();
        login.put("userCode", usercode);
        login.put("status", usercode.isEmpty() ? "INVALID" : "INACTIVE");
        login.put("channel", String.valueOf(data.get("channels").size()));
        login.put("series", String.valueOf(data.get("series").size()));
        login.put("movies", String.valueOf(data.get("vods").size()));
        if (client != null && !client.isEmpty() && !usercode.isEmpty()) {
            messages.computeIfAbsent(usercode, code -> new LinkedHashSet<>()).add(client);
        }
        return login;
    }

    private ArrayNode servers() {
        ArrayNode servers = mapper.createArrayNode();
        for (JsonNode entry : data.get("servers")) {
            ObjectNode server = entry.deepCopy();
            server.putObject("servers").put("1", getUrl() + "/");
            server.put("linktig", "");
            servers.add(server);
        }
        return servers;
    }

    // Lists the code's favourites; with /add or /del first adds or removes the item (itemtype 1 channel,
    // 2 VOD, 3 series, 4 music, 5 radio)
    private void favorite(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        Set<String> items = favorites.computeIfAbsent(form.getOrDefault("usercode", ""), code -> new LinkedHashSet<>());
        String type = form.getOrDefault("itemtype", "");
        String id = form.getOrDefault("itemid", "");
        if (path.equals("/favorites/add") || path.equals("/favorites/del")) {
            String[] lists = {"", "channels", "vods", "series", "musics", "radios"};
            int index = type.matches("[1-5]") ? Integer.parseInt(type) : 0;
            if (index == 0 || find(data.get(lists[index]), "id", id) == null) {
                sendError(exchange, 404, "no item of type " + type + " with id " + id);
                return;
            }
            synchronized (items) {
                if (path.endsWith("add")) {
                    items.add(type + ":" + id);
                } else {
                    items.remove(type + ":" + id);
                }
            }
        } else if (!path.equals("/favorites")) {
            sendError(exchange, 404, "unknown path " + path);
            return;
        }
        ArrayNode answer = mapper.createArrayNode();
        synchronized (items) {
            for (String item : items) {
                String[] parts = item.split(":");
                answer.addObject().put("itemtype", parts[0]).put("itemid", parts[1]);
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
    }

    // The plain URL of the channel (c), episode (s) or VOD (v) whose pid is given, or null
    private String extract(String type, String pid) {
        if (pid == null || pid.isEmpty()) {
            return null;
        }
        JsonNode item = null;
        String link = "link";
        if ("c".equals(type)) {
            item = find(data.get("channels"), "pid", pid);
        } else if ("v".equals(type)) {
            item = find(data.get("vods"), "pid", pid);
            link = "videoLink";
        } else if ("s".equals(type)) {
            for (JsonNode series : data.get("series")) {
                item = item != null ? item : find(series.get("episodes"), "pid", pid);
            }
        }
        return item == null ? null : getUrl() + item.get(link).asText();
    }

    // The guide of an id: its programmes one after another from midnight today, for epgDays days
    private ArrayNode epg(String id) {
        ArrayNode epgs = mapper.createArrayNode();
        JsonNode programmes = data.get("epg").get(id);
        if (programmes == null || programmes.size() == 0) {
            return epgs;
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        long end = start + data.get("epgDays").asLong() * 24 * 3600 * 1000;
        for (int i = 0; start < end; i = (i + 1) % programmes.size()) {
            JsonNode programme = programmes.get(i);
            long stop = start + programme.get("minutes").asLong() * 60 * 1000;
            ObjectNode epg = epgs.addObject().put("start_ut", start).put("stop_ut", stop);
            epg.set("name", programme.get("name"));
            epg.set("desc", programme.get("desc"));
            start = stop;
        }
        return epgs;
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/media/sub/")) {
            JsonNode subtitle = null;
            for (JsonNode item : data.get("vods")) {
                subtitle = subtitle != null ? subtitle : find(item.get("subtitles"), "link", path);
            }
            for (JsonNode item : data.get("series")) {
                subtitle = subtitle != null ? subtitle : find(item.get("subtitles"), "link", path);
            }
            if (subtitle == null) {
                sendError(exchange, 404, "no subtitle " + path);
                return;
            }
            StringBuilder srt = new StringBuilder("1\n");
            for (JsonNode line : subtitle.get("srt")) {
                srt.append(line.asText()).append('\n');
            }
            send(exchange, 200, "application/x-subrip; charset=utf-8", srt.append('\n').toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!data.toString().contains("\"" + path + "\"")) {
            sendError(exchange, 404, "no file " + path);
            return;
        }
        if (!path.startsWith("/apk/")) {
            send(exchange, 200, "audio/wav", clip());
            return;
        }
        // Small bytes that differ from file to file: the name repeated
        byte[] body = new byte[data.get("apkBytes").asInt()];
        byte[] pattern = path.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < body.length; i++) {
            body[i] = pattern[i % pattern.length];
        }
        send(exchange, 200, "application/vnd.android.package-archive", body);
    }

    // clipSeconds of silence as a WAV: 8 kHz, 16-bit PCM, mono
    private byte[] clip() {
        int size = data.get("clipSeconds").asInt() * 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        return wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size).array();
    }

    // A 32x32 PNG of one colour taken from the path, so that images tell apart
    private static byte[] png(String path) throws IOException {
        int rgb = (path.hashCode() & 0x7f7f7f) + 0x404040;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < 32; y++) {
                deflater.write(0);
                for (int x = 0; x < 32; x++) {
                    deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        writeInt(png, body.length);
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(body);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // The items of a 1-based page; every item for an empty or 0 page
    private ArrayNode page(JsonNode items, String page) {
        int number = page == null || page.trim().isEmpty() ? 0 : Integer.parseInt(page.trim());
        int size = data.get("pageSize").asInt();
        ArrayNode answer = mapper.createArrayNode();
        for (int i = 0; i < items.size(); i++) {
            if (number <= 0 || i / size == number - 1) {
                answer.add(items.get(i));
            }
        }
        return answer;
    }

    private static JsonNode find(JsonNode items, String key, String value) {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).path(key).asText().equals(value)) {
                return items.get(i);
            }
        }
        return null;
    }

    private static JsonNode child(JsonNode item, String name) {
        return item == null ? null : item.get(name);
    }

    private ArrayNode copyAll(JsonNode items, boolean encode) {
        ArrayNode answer = mapper.createArrayNode();
        for (JsonNode item : items == null ? answer : items) {
            answer.add(copy(item, encode));
        }
        return answer;
    }

    // The item's plain values (lists and objects left out), with its paths made into URLs
    private ObjectNode copy(JsonNode item, boolean encode) {
        ObjectNode answer = mapper.createObjectNode();
        for (Iterator<String> names = item.fieldNames(); names.hasNext(); ) {
            String name = names.next();
            JsonNode value = item.get(name);
            if (value.isValueNode()) {
                answer.set(name, url(name, value, encode));
            }
        }
        return answer;
    }

    private ObjectNode pick(JsonNode item, String[] names) {
        ObjectNode answer = mapper.createObjectNode();
        for (String name : names) {
            if (item.has(name)) {
                answer.set(name, url(name, item.get(name), true));
            }
        }
        return answer;
    }

    private JsonNode url(String name, JsonNode value, boolean encode) {
        String text = value.asText();
        if (!value.isTextual() || !text.startsWith("/")) {
            return value;
        }
        String url = getUrl() + text;
        boolean link = name.equals("link") || name.equals("videoLink") || name.equals("audio");
        return mapper.getNodeFactory().textNode(encode && link
                ? Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)) : url);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(form, exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        parse(form, new String(body.toByteArray(), StandardCharsets.UTF_8));
        return form;
    }

    private static void parse(Map<String, String> form, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        ObjectNode error = mapper.createObjectNode().put("error", message);
        send(exchange, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(error));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
