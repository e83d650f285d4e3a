package sites;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the two source sites that the app names (source A, https://www26.gogoanimes.tv,
 * and source B, https://gogo-stream.com), which can't be had here. One server on 127.0.0.1:443
 * serves both from stubs/sites/catalogue.json, generating each page in the markup the app's
 * parsers read: the home page's type links, popular, new-season, movie and genre lists (?page=N),
 * search, detail pages, source A's episode list endpoint, watch pages with their iframe, and
 * covers. The hosts file beside it (-Djdk.net.hosts.file) points the names here; start() makes
 * this JVM trust the server's certificate.
 */
public class SourceSites extends Dispatcher {
    public static final String HOST_A = "www26.gogoanimes.tv";
    public static final String HOST_B = "gogo-stream.com";
    public static final int PAGE_SIZE = 10;
    private static final Pattern EPISODE = Pattern.compile("(.+?)-episode-(\\d+)");

    private static MockWebServer server;
    // Kept, so that the quieter level holds: MockWebServer logs every request otherwise.
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private final Map<String, List<Title>> catalogue;

    /** One title of the catalogue. */
    static class Title {
        String slug;
        String title;
        String cover;
        String type;
        String season;
        List<String> genres;
        int episodes;
        String summary;
    }

    SourceSites(Map<String, List<Title>> catalogue) {
        this.catalogue = catalogue;
    }

    /**
     * Starts the server once for this JVM, from stubs/sites/catalogue.json under the working
     * directory.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Map<String, List<Title>> catalogue;
        try (Reader reader = new FileReader("stubs/sites/catalogue.json")) {
            catalogue = new Gson().fromJson(reader, new TypeToken<Map<String, List<Title>>>() {}.getType());
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName(HOST_A)
                .addSubjectAlternativeName(HOST_B)
                .build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates clientCertificates = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
        // Sets the default for the whole JVM and trusts only this certificate, so
        // HttpsURLConnection to any other HTTPS host fails its handshake afterwards.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());
        SERVER_LOG.setLevel(Level.WARNING);
        MockWebServer newServer = new MockWebServer();
        newServer.useHttps(serverCertificates.sslSocketFactory(), false);
        newServer.setDispatcher(new SourceSites(catalogue));
        newServer.start(InetAddress.getByName("127.0.0.1"), 443);
        server = newServer;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = request.getHeader("Host");
        // The raw path is kept: source A's search address holds "//search.html".
        HttpUrl url = HttpUrl.get("https://" + host + request.getPath().replaceFirst("^/+", "/"));
        String path = url.encodedPath();
        int page = url.queryParameter("page") == null ? 1 : Integer.parseInt(url.queryParameter("page"));
        boolean siteA = host.startsWith(HOST_A);
        List<Title> titles = catalogue.get(siteA ? "A" : "B");
        if (path.startsWith("/cover/")) {
            Title title = find(titles, path.substring("/cover/".length()).replace(".png", ""));
            return title == null ? notFound() : new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(png(Integer.parseInt(title.cover.substring(1), 16))));
        }
        if (path.equals("/streaming.php")) {
            return html("<h1>" + url.queryParameter("id") + "</h1><video controls width=\"100%\"></video>");
        }
        List<Title> list = null;
        if (path.equals("/")) {
            return html(siteA ? homeA(titles) : homeB(titles));
        } else if (path.equals("/popular.html") || path.equals("/popular")) {
            list = titles;
        } else if (path.equals("/new-season.html") || path.equals("/new-season")) {
            list = filter(titles, "season", "new");
        } else if (path.equals("/anime-movies.html") || path.equals("/movies")) {
            list = filter(titles, "type", "Movie");
        } else if (path.startsWith("/genre/")) {
            list = filter(titles, "genre", path.substring("/genre/".length()));
        } else if (path.equals("/search.html")) {
            list = filter(titles, "keyword", url.queryParameter("keyword"));
        }
        if (list != null) {
            List<Title> shown = list.subList(Math.min(list.size(), (page - 1) * PAGE_SIZE), Math.min(list.size(), page * PAGE_SIZE));
            return html(siteA ? listA(shown) : listB(shown));
        }
        if (siteA && path.startsWith("/category/")) {
            Title title = find(titles, path.substring("/category/".length()));
            return title == null ? notFound() : html(detailA(title));
        }
        if (siteA && path.equals("/load-list-episode")) {
            Title title = find(titles, url.queryParameter("id"));
            return title == null ? notFound() : html(episodesA(title,
                    Integer.parseInt(url.queryParameter("ep_start")), Integer.parseInt(url.queryParameter("ep_end"))));
        }
        Matcher episode = EPISODE.matcher(path.replaceFirst("^/(videos/)?", ""));
        boolean isEpisode = episode.matches();
        Title title = find(titles, isEpisode ? episode.group(1) : path.replaceFirst("^/videos/", ""));
        if (title == null || (siteA && !isEpisode) || (!siteA && !path.startsWith("/videos/"))) {
            return notFound();
        }
        int number = isEpisode ? Integer.parseInt(episode.group(2)) : title.episodes;
        if (number < 1 || number > title.episodes) {
            return notFound();
        }
        return html(siteA ? watchA(title, number) : watchB(title, number));
    }

    private static Title find(List<Title> titles, String slug) {
        for (Title title : titles) {
            if (title.slug.equals(slug)) {
                return title;
            }
        }
        return null;
    }

    private static List<Title> filter(List<Title> titles, String field, String value) {
        List<Title> found = new ArrayList<>();
        for (Title title : titles) {
            boolean match;
            if (field.equals("season")) {
                match = value.equals(title.season);
            } else if (field.equals("type")) {
                match = value.equals(title.type);
            } else if (field.equals("genre")) {
                match = false;
                for (String genre : title.genres) {
                    match |= slug(genre).equals(value);
                }
            } else {
                match = value != null && title.title.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT).trim());
            }
            if (match) {
                found.add(title);
            }
        }
        return found;
    }

    private static Set<String> genres(List<Title> titles) {
        Set<String> genres = new LinkedHashSet<>();
        for (Title title : titles) {
            genres.addAll(title.genres);
        }
        return genres;
    }

    private static String slug(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String homeA(List<Title> titles) {
        StringBuilder html = new StringBuilder("<div class=\"menu_top\"><ul>")
                .append("<li class=\"seri\"><a href=\"https://" + HOST_A + "/new-season.html\">New Season</a></li>")
                .append("<li class=\"movies\"><a href=\"https://" + HOST_A + "/anime-movies.html\">Movies</a></li>")
                .append("</ul></div><nav class=\"menu_series genre right\"><ul>");
        for (String genre : genres(titles)) {
            html.append("<li><a href=\"/genre/" + slug(genre) + "\" title=\"" + escape(genre) + "\">" + escape(genre) + "</a></li>");
        }
        return html.append("</ul></nav>").toString();
    }

    private static String homeB(List<Title> titles) {
        StringBuilder html = new StringBuilder("<ul id=\"menu-header-menu\">")
                .append("<li><a href=\"/popular\">Popular</a></li>")
                .append("<li><a href=\"/new-season\">New Season</a></li>")
                .append("<li><a href=\"/movies\">Movies</a></li>");
        for (String genre : genres(titles)) {
            html.append("<li><a href=\"/genre/" + slug(genre) + "\">" + escape(genre) + "</a></li>");
        }
        return html.append("</ul>").toString();
    }

    private static String listA(List<Title> titles) {
        StringBuilder html = new StringBuilder("<div class=\"last_episodes\"><ul class=\"items\">");
        for (Title title : titles) {
            html.append("<li><div class=\"img\"><a href=\"/category/" + title.slug + "\" title=\"" + escape(title.title) + "\">")
                    .append("<img src=\"https://" + HOST_A + "/cover/" + title.slug + ".png\" alt=\"" + escape(title.title) + "\"></a></div>")
                    .append("<p class=\"name\"><a href=\"/category/" + title.slug + "\" title=\"" + escape(title.title) + "\">")
                    .append(escape(title.title) + "</a></p></li>");
        }
        return html.append("</ul></div>").toString();
    }

    private static String listB(List<Title> titles) {
        StringBuilder html = new StringBuilder("<div class=\"wpb_wrapper\"><ul class=\"listing items\">");
        for (Title title : titles) {
            html.append("<li class=\"video-block\"><a href=\"/videos/" + title.slug + "\"><div class=\"img\"><div class=\"picture\">")
                    .append("<img src=\"/cover/" + title.slug + ".png\" alt=\"" + escape(title.title) + "\"></div></div>")
                    .append("<div class=\"name\">" + escape(title.title) + "</div></a></li>");
        }
        return html.append("</ul></div>").toString();
    }

    private static String detailA(Title title) {
        StringBuilder html = new StringBuilder("<div class=\"anime_info_body_bg\">")
                .append("<img src=\"/cover/" + title.slug + ".png\"><h1>" + escape(title.title) + "</h1>")
                .append("<p class=\"type\"><span>Type: </span>" + escape(title.type) + "</p>")
                .append("<p class=\"type\"><span>Plot Summary: </span>" + escape(title.summary) + "</p>")
                .append("<p class=\"type\"><span>Genre: </span>" + escape(String.join(", ", title.genres)) + "</p>")
                .append("</div><ul id=\"episode_page\">");
        // Source A pages its episode ranges by 100, as ep_start (exclusive) to ep_end.
        for (int start = 0; start < title.episodes; start += 100) {
            int end = Math.min(start + 100, title.episodes);
            html.append("<li><a href=\"#\" ep_start=\"" + start + "\" ep_end=\"" + end + "\">" + (start + 1) + "-" + end + "</a></li>");
        }
        return html.append("</ul><input type=\"hidden\" id=\"movie_id\" value=\"" + title.slug + "\">").toString();
    }

    private static String episodesA(Title title, int start, int end) {
        StringBuilder html = new StringBuilder("<ul id=\"episode_related\">");
        for (int number = Math.min(end, title.episodes); number > start; number--) {
            html.append("<li><a href=\"/" + title.slug + "-episode-" + number + "\"><div class=\"name\">EP " + number + "</div></a></li>");
        }
        return html.append("</ul>").toString();
    }

    private static String iframe(Title title, int number) {
        return "<div class=\"play-video\"><iframe src=\"//" + HOST_B + "/streaming.php?id=" + title.slug + "-episode-" + number
                + "\" allowfullscreen></iframe></div>";
    }

    private static String watchA(Title title, int number) {
        return "<div class=\"anime_video_body\"><div class=\"title_name\"><h2>" + escape(title.title) + " Episode " + number
                + "</h2></div>" + iframe(title, number) + "</div>";
    }

    private static String watchB(Title title, int number) {
        StringBuilder html = new StringBuilder("<div class=\"video-info-left\"><h1>" + escape(title.title) + " Episode " + number + "</h1>")
                .append(iframe(title, number))
                .append("<div class=\"video-details\"><div class=\"content-more-js\">Genre: " + escape(String.join(", ", title.genres))
                        + ". " + escape(title.summary) + "</div></div>")
                .append("<ul class=\"listing items lists\">");
        for (int episode = title.episodes; episode >= 1; episode--) {
            html.append("<li class=\"video-block\"><a href=\"/videos/" + title.slug + "-episode-" + episode + "\">")
                    .append("<div class=\"name\">" + escape(title.title) + " Episode " + episode + "</div></a></li>");
        }
        return html.append("</ul></div>").toString();
    }

    private static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><title>" + "Anime" + "</title></head><body>" + body + "</body></html>");
    }

    private static MockResponse notFound() {
        return new MockResponse().setResponseCode(404).setHeader("Content-Type", "text/html").setBody("<html><body>Not found</body></html>");
    }

    /** A solid 90 x 128 cover in the given colour, as PNG. */
    static byte[] png(int rgb) {
        int width = 90;
        int height = 128;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
