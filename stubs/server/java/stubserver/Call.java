package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in web API (not part of the app): one request as the handlers see it (method, host, the
 * normalised path and its {…} parts, parameters from the query and a form body, cookies, multipart
 * parts, the session's user) and the envelope the app reads (api.md §3).
 */
final class Call {

    /** Thrown by a handler to answer with a status other than 200 (an error with "message"). */
    static final class Reply extends RuntimeException {
        final int status;
        final JsonElement body;

        Reply(final int status, final JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] bytes;
    }

    final HttpExchange exchange;
    final Store store;
    final String method;
    final String host;
    final String path;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final List<Part> parts = new ArrayList<Part>();
    String[] args = new String[0];

    Call(final HttpExchange exchange, final Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.method = exchange.getRequestMethod().toUpperCase();
        final String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        this.host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
        // "//" and a trailing "/" mean the same path (callers build paths both ways)
        String normal = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        if (normal.length() > 1 && normal.endsWith("/")) {
            normal = normal.substring(0, normal.length() - 1);
        }
        this.path = decode(normal);
        parseForm(exchange.getRequestURI().getRawQuery());
        final byte[] body = readAll(exchange.getRequestBody());
        final String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The i-th {…} part of the route's path, from 0. */
    String arg(final int i) {
        return this.args[i];
    }

    /** A parameter from the query or the body, null when absent or empty. */
    String param(final String name) {
        final String value = this.params.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    int intParam(final String name, final int fallback) {
        try {
            return this.param(name) == null ? fallback : Integer.parseInt(this.param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    String header(final String name) {
        return this.exchange.getRequestHeaders().getFirst(name);
    }

    String cookie(final String name) {
        final List<String> headers = this.exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (final String header : headers) {
                for (final String pair : header.split(";")) {
                    final String[] nameValue = pair.trim().split("=", 2);
                    if (nameValue.length == 2 && nameValue[0].equals(name)) {
                        return nameValue[1];
                    }
                }
            }
        }
        return null;
    }

    /** The signed-in user of the iqon_session cookie, or null. */
    JsonObject user() {
        return this.store.find("users", "user_id", this.store.sessionUser(cookie("iqon_session")));
    }

    /** The signed-in user; a stale or missing session answers the 401 body that makes the app refresh it. */
    JsonObject requireUser() {
        final JsonObject user = user();
        if (user == null) {
            final JsonObject body = message("ログインしてください");
            body.addProperty("status", 401);
            throw new Reply(401, body);
        }
        return user;
    }

    /** The signed-in user, who must be the user the path names. */
    JsonObject requireUser(final String userId) {
        final JsonObject user = requireUser();
        if (!Store.text(user, "user_id").equals(userId)) {
            throw error(403, "この操作はできません");
        }
        return user;
    }

    static JsonObject message(final String message) {
        final JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return body;
    }

    static Reply error(final int status, final String message) {
        return new Reply(status, message(message));
    }

    /** {info:{total,return_count}, results:[rows]}, results null when there are none. */
    static JsonObject results(final List<JsonObject> rows) {
        final JsonObject info = new JsonObject();
        info.addProperty("total", rows.size());
        info.addProperty("return_count", rows.size());
        return envelope(info, rows);
    }

    static JsonObject results(final JsonObject row) {
        final List<JsonObject> rows = new ArrayList<JsonObject>();
        rows.add(row);
        return results(rows);
    }

    /**
     * One page of the rows by the page (from 1) and limit parameters: info.total counts them all,
     * info.return_count this page; results is null past the end.
     */
    JsonObject page(final List<JsonObject> rows, final int defaultLimit) {
        final int limit = Math.max(1, intParam("limit", defaultLimit));
        final int page = Math.max(1, intParam("page", 1));
        final int from = Math.min(rows.size(), (page - 1) * limit);
        final List<JsonObject> shown = rows.subList(from, Math.min(rows.size(), from + limit));
        final JsonObject info = new JsonObject();
        info.addProperty("total", rows.size());
        info.addProperty("return_count", shown.size());
        info.addProperty("page", page);
        info.addProperty("total_page", (rows.size() + limit - 1) / limit);
        return envelope(info, shown);
    }

    private static JsonObject envelope(final JsonObject info, final List<JsonObject> rows) {
        final JsonObject body = new JsonObject();
        body.add("info", info);
        if (rows.isEmpty()) {
            body.add("results", JsonNull.INSTANCE);
        } else {
            final JsonArray results = new JsonArray();
            for (final JsonObject row : rows) {
                results.add(row);
            }
            body.add("results", results);
        }
        return body;
    }

    void send(final int status, final String contentType, final byte[] bytes) throws IOException {
        this.exchange.getResponseHeaders().set("Content-Type", contentType);
        this.exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            this.exchange.getResponseBody().write(bytes);
        }
        this.exchange.close();
    }

    private void parseForm(final String form) {
        if (form == null) {
            return;
        }
        for (final String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                final String[] nameValue = pair.split("=", 2);
                this.params.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
    }

    /** Parts by their Content-Disposition name; text parts also become parameters. */
    private void parseMultipart(final byte[] body, final String boundary) {
        final String text = new String(body, StandardCharsets.ISO_8859_1);
        final String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            final int headStart = start + delimiter.length() + 2;
            final int next = text.indexOf("\r\n" + delimiter, headStart);
            final int headEnd = text.indexOf("\r\n\r\n", headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            final String head = text.substring(headStart, headEnd);
            final Part part = new Part();
            part.name = group(head, "name=\"([^\"]*)\"");
            part.filename = group(head, "filename=\"?([^\";\r\n]*)");
            part.contentType = group(head, "(?i)Content-Type:\\s*([^\r\n;]+)");
            part.bytes = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            this.parts.add(part);
            if (part.name != null && part.filename == null
                    && (part.contentType == null || part.contentType.startsWith("text/"))) {
                this.params.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String group(final String text, final String regex) {
        final Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String decode(final String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
