/*
 * Stand-in for the portal's form server, which takes the reader reports and can't be had here. Own
 * code, written from the app's requests (FileUploaderTask, FormUploadTask): an HTTP server on
 * localhost that stores uploaded photos under new file ids and records the forms that refer to them.
 * Run it alone with: java uploadserver.UploadServer PORT [FORMID]
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    public static final String IMAGE_PATH = "/upload/image";
    public static final String FORM_PATH = "/upload/form";
    /** The form's photo element; the form names the file id under FILE_TOKEN + ELEMENT_ID. */
    public static final String ELEMENT_ID = "photo";
    public static final String FILE_TOKEN = "fileToken_";
    private static final String[] FORM_FIELDS = {"tkn", "dataForward", "acceptTerms", "headline",
            "description", "firstName", "lastName", "telephone", "email"};

    /** One accepted form with the bytes of the photo that it refers to. */
    public static class Submission {
        public final Map<String, String> fields;
        public final byte[] photo;

        Submission(Map<String, String> fields, byte[] photo) {
            this.fields = fields;
            this.photo = photo;
        }
    }

    private final String formId;
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final List<Submission> submissions = Collections.synchronizedList(new ArrayList<Submission>());

    public UploadServer(int port, String formId) throws IOException {
        this.formId = formId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(IMAGE_PATH, this::image);
        server.createContext(FORM_PATH, this::form);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Submission> submissions() {
        return submissions;
    }

    /** Multipart form: stores the file sent as "qqfile" and answers with its new file id. */
    private void image(HttpExchange exchange) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        if (boundary.find()) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                    continue;
                }
                String value = part.substring(headerEnd + 4, part.length() - 2);
                parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        byte[] file = parts.get("qqfile");
        if (file == null || file.length == 0) {
            answer(exchange, 200, "{\"success\":false,\"errorMessage\":\"Keine Datei erhalten\"}");
            return;
        }
        String fileId = UUID.randomUUID().toString();
        files.put(fileId, file);
        answer(exchange, 200, "{\"success\":true,\"fileId\":\"" + fileId + "\"}");
    }

    /** URL-encoded form: accepted when it names this form, a stored file id and every field. */
    private void form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String fileId = fields.get(FILE_TOKEN + ELEMENT_ID);
        boolean complete = formId.equals(fields.get("formid")) && fileId != null && files.containsKey(fileId);
        for (String field : FORM_FIELDS) {
            complete &= fields.containsKey(field);
        }
        if (!complete) {
            answer(exchange, 400, "{\"completed\":false}");
            return;
        }
        submissions.add(new Submission(fields, files.get(fileId)));
        answer(exchange, 200, "{\"completed\":true}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new UploadServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "1").start();
    }
}
