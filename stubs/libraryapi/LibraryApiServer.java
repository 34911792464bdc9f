// A stand-in for the library's API server, which can't be had: written from the app's calls
// (the endpoints, form fields and reply fields the app uses), with real in-memory state.
package libraryapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryApiServer {

    private static final Set<String> POST_ENDPOINTS = new HashSet<String>(Arrays.asList(
            "check_pinjam", "request_baca", "detail_konten", "request_read_token", "copy_remaining",
            "copy_text_info", "update_read_status", "update_firebase_token", "save_annotation"));

    private static class Book {
        String detail;   // the detail object as given, kept as text so each reply gets its own copy
        String bahasa;
        byte[] pdf;
    }

    private static class Annotation {
        String uid;
        String name;
        byte[] content;
    }

    private static class ReadSession {
        String uid;
        String idKonten;
        String status;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // keys of the per-user-and-book maps are key(uid, idKonten)
    private final Map<String, Book> books = new HashMap<String, Book>();
    private final Set<String> loans = new HashSet<String>();
    private final Map<String, Integer> copyQuotas = new HashMap<String, Integer>();
    private final Map<String, Integer> pageIndexes = new HashMap<String, Integer>();
    private final Map<String, List<String[]>> copies = new HashMap<String, List<String[]>>(); // {type, total, page, text}
    private final Map<String, Annotation> annotations = new HashMap<String, Annotation>();
    private final Map<String, ReadSession> readSessions = new HashMap<String, ReadSession>();
    private final Map<String, String[]> readTokens = new HashMap<String, String[]>(); // token -> {uid, idKonten}
    private final Map<String, String> firebaseTokens = new HashMap<String, String>();

    public LibraryApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "library-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- set-up and read-back for the app's tests ----

    public void addBook(String idKonten, JSONObject detail, String... pageTexts) {
        Book book = new Book();
        book.detail = detail.toString();
        book.bahasa = detail.optString("bahasa", null); // a book without a language gets none in the loan reply
        book.pdf = makePdf(pageTexts);
        synchronized (this) {
            books.put(idKonten, book);
        }
    }

    public synchronized void lend(String uid, String idKonten) {
        loans.add(key(uid, idKonten));
    }

    public synchronized void setCopyQuota(String uid, String idKonten, int remaining) {
        copyQuotas.put(key(uid, idKonten), remaining);
    }

    public synchronized void setPageIndex(String uid, String idKonten, int pageIndex) {
        pageIndexes.put(key(uid, idKonten), pageIndex);
    }

    public synchronized void putAnnotation(String uid, String idKonten, String fileName, byte[] content) {
        Annotation a = new Annotation();
        a.uid = uid;
        a.name = fileName;
        a.content = content.clone();
        annotations.put(key(uid, idKonten), a);
    }

    public synchronized String firebaseToken(String uid) {
        return firebaseTokens.get(uid);
    }

    public synchronized String readStatus(String idBaca) {
        ReadSession session = readSessions.get(idBaca);
        return session == null ? null : session.status;
    }

    public synchronized List<String> copiedPages(String uid, String idKonten) {
        List<String> pages = new ArrayList<String>();
        List<String[]> list = copies.get(key(uid, idKonten));
        if (list != null) {
            for (String[] copy : list) {
                pages.add(copy[2]);
            }
        }
        return pages;
    }

    public synchronized byte[] annotation(String uid, String idKonten) {
        Annotation a = annotations.get(key(uid, idKonten));
        return a == null ? null : a.content.clone();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            String method = ex.getRequestMethod();
            if (method.equals("GET") && name.equals("book")) {
                serveBook(ex);
            } else if (method.equals("GET") && name.startsWith("annotation/")) {
                serveAnnotation(ex, name.substring("annotation/".length()));
            } else if (method.equals("POST") && POST_ENDPOINTS.contains(name)) {
                String uid = ex.getRequestHeaders().getFirst("UID");
                JSONObject reply;
                if (uid == null || uid.isEmpty()) {
                    reply = reply(500, "Invalid session");
                } else if (name.equals("save_annotation")) {
                    reply = saveAnnotation(ex, uid);
                } else {
                    Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    reply = answer(name, uid, form, baseUrl(ex));
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(String name, String uid, Map<String, String> form, String baseUrl)
            throws JSONException {
        String id = form.get("id_konten");
        String k = key(uid, id);
        boolean lent = id != null && loans.contains(k) && books.containsKey(id);
        switch (name) {
            case "check_pinjam":
                return lent ? loanInfo(uid, id, baseUrl) : notLent();
            case "request_baca": {
                if (!lent) {
                    return notLent();
                }
                ReadSession session = new ReadSession();
                session.uid = uid;
                session.idKonten = id;
                String idBaca = UUID.randomUUID().toString();
                readSessions.put(idBaca, session);
                return loanInfo(uid, id, baseUrl).put("id_baca", idBaca);
            }
            case "detail_konten":
                if (id == null || !books.containsKey(id)) {
                    return reply(400, "Content not found");
                }
                return reply(200, "OK").put("data", new JSONObject(books.get(id).detail));
            case "request_read_token": {
                if (!lent) {
                    return notLent();
                }
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte b : bytes) {
                    token.append(String.format("%02x", b));
                }
                readTokens.put(token.toString(), new String[] {uid, id});
                return reply(200, "OK").put("token", token.toString())
                        .put("file", baseUrl + "/api/book?token=" + token);
            }
            case "copy_remaining":
                if (!lent) {
                    return notLent();
                }
                return reply(200, "OK").put("sisa", copiesLeft(k)).put("halaman_copy", copyList(k).size());
            case "copy_text_info": {
                if (!lent) {
                    return notLent();
                }
                int left = copiesLeft(k);
                if (left <= 0) {
                    return reply(400, "No copies left for this content");
                }
                copyQuotas.put(k, left - 1);
                copyList(k).add(new String[] {form.get("type"), form.get("total"), form.get("page"), form.get("text")});
                return reply(200, "OK").put("sisa", left - 1);
            }
            case "update_read_status": {
                ReadSession session = readSessions.get(form.get("id_baca"));
                if (session == null || !session.uid.equals(uid)) {
                    return reply(400, "Unknown read session");
                }
                session.status = form.get("status");
                return reply(200, "OK");
            }
            case "update_firebase_token": {
                String token = form.get("token");
                if (token == null || token.isEmpty()) {
                    return reply(400, "Token required");
                }
                firebaseTokens.put(uid, token);
                return reply(200, "OK");
            }
            default:
                throw new IllegalStateException(name);
        }
    }

    private JSONObject loanInfo(String uid, String id, String baseUrl) throws JSONException {
        String k = key(uid, id);
        Integer pageIndex = pageIndexes.get(k);
        Annotation a = annotations.get(k);
        return reply(200, "OK")
                .put("copyTextInfo", 1)
                .put("copyDaftarPustaka", 1)
                .put("bacakan", 1)
                .put("bahasa", books.get(id).bahasa)
                .put("page_index", pageIndex == null ? 0 : pageIndex)
                .put("nama_anotasi", a == null ? "0" : a.name)
                .put("file_anotasi", a == null ? "" : baseUrl + "/api/annotation/" + encodePath(a.name));
    }

    private JSONObject notLent() throws JSONException {
        return reply(400, "This content is not lent to you");
    }

    private int copiesLeft(String k) {
        Integer left = copyQuotas.get(k);
        return left == null ? 0 : left;
    }

    private List<String[]> copyList(String k) {
        return copies.computeIfAbsent(k, x -> new ArrayList<String[]>());
    }

    private JSONObject saveAnnotation(HttpExchange ex, String uid) throws IOException, JSONException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        MediaType type = contentType == null ? null : MediaType.parse(contentType);
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null) {
            return reply(400, "A multipart body is required");
        }
        String id = null;
        String fileName = null;
        byte[] content = null;
        MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(ex.getRequestBody())), boundary);
        try {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String field = dispositionParam(disposition, "name");
                if ("id_konten".equals(field)) {
                    id = part.body().readUtf8();
                } else if ("file_anotasi".equals(field)) {
                    fileName = dispositionParam(disposition, "filename");
                    content = part.body().readByteArray();
                }
            }
        } finally {
            reader.close();
        }
        if (fileName != null) {
            fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        }
        if (id == null || id.isEmpty() || content == null || fileName == null || fileName.isEmpty()) {
            return reply(400, "id_konten and a file_anotasi file are required");
        }
        putAnnotation(uid, id, fileName, content);
        return reply(200, "OK");
    }

    private void serveBook(HttpExchange ex) throws IOException {
        byte[] pdf = null;
        synchronized (this) {
            String[] owner = readTokens.get(parseForm(ex.getRequestURI().getRawQuery()).get("token"));
            if (owner != null && loans.contains(key(owner[0], owner[1])) && books.containsKey(owner[1])) {
                pdf = books.get(owner[1]).pdf;
            }
        }
        if (pdf == null) {
            send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/pdf", pdf);
        }
    }

    private void serveAnnotation(HttpExchange ex, String fileName) throws IOException {
        String uid = ex.getRequestHeaders().getFirst("UID");
        byte[] content = null;
        synchronized (this) {
            for (Annotation a : annotations.values()) {
                if (a.uid.equals(uid) && a.name.equals(fileName)) {
                    content = a.content;
                }
            }
        }
        if (content == null) {
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", content);
        }
    }

    // ---- helpers ----

    private static JSONObject reply(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
        ex.close();
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + server.getAddress().getPort());
    }

    private static String key(String uid, String idKonten) {
        return uid + "\n" + idKonten;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static String dispositionParam(String disposition, String name) {
        if (disposition == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"").matcher(disposition);
        return m.find() ? m.group(1) : null;
    }

    private static String encodePath(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // one page per text, lines split at newlines; a book with no texts gets one blank page
    private static byte[] makePdf(String... pageTexts) {
        try {
            PDDocument doc = new PDDocument();
            try {
                for (String text : pageTexts.length == 0 ? new String[] {""} : pageTexts) {
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    PDPageContentStream content = new PDPageContentStream(doc, page);
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(72, 770);
                    for (String line : text.split("\r?\n")) {
                        content.showText(line);
                        content.newLineAtOffset(0, -16);
                    }
                    content.endText();
                    content.close();
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                doc.save(out);
                return out.toByteArray();
            } finally {
                doc.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
