package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in web API (not part of the app): picks the route for a request by method and path, on any
 * host, runs it with the store locked and answers JSON (a handler's result with 200, a Reply with its
 * own status, 404 for an unknown path).
 */
final class Router implements HttpHandler {

    /** A route's work: returns the JSON body of a 200 answer, or null when it answered itself. */
    interface Action {
        JsonElement run(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Action action;

        Route(final String method, final Pattern pattern, final Action action) {
            this.method = method;
            this.pattern = pattern;
            this.action = action;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();
    private final Store store;
    private final Gson gson = new Gson();

    Router(final Store store) {
        this.store = store;
    }

    /**
     * Adds a route. method: GET, POST, PUT, DELETE, or * for any; template: a path without the
     * trailing "/", where {name} stands for one segment (it becomes call.arg(i)) and the rest is a
     * regular expression. The first route that matches wins, so fixed paths go before {…} ones.
     */
    Router add(final String method, final String template, final Action action) {
        final String regex = template.replaceAll("\\{[a-z_]+\\}", "([^/]+)");
        this.routes.add(new Route(method, Pattern.compile(regex), action));
        return this;
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        int status = 500;
        JsonElement body;
        try {
            synchronized (this.store) {
                final Call call = new Call(exchange, this.store);
                final Route route = find(call);
                if (route == null) {
                    throw Call.error(404, "not found: " + call.method + " " + call.path);
                }
                body = route.action.run(call);
                if (body == null) {
                    log(exchange, 200);
                    return;
                }
                status = 200;
            }
        } catch (Call.Reply reply) {
            status = reply.status;
            body = reply.body;
        } catch (Exception e) {
            e.printStackTrace();
            body = Call.message(String.valueOf(e));
        }
        final byte[] bytes = this.gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
        log(exchange, status);
    }

    private Route find(final Call call) {
        for (final Route route : this.routes) {
            if (route.method.equals("*") || route.method.equals(call.method)) {
                final Matcher matcher = route.pattern.matcher(call.path);
                if (matcher.matches()) {
                    call.args = new String[matcher.groupCount()];
                    for (int i = 0; i < call.args.length; i++) {
                        call.args[i] = matcher.group(i + 1);
                    }
                    return route;
                }
            }
        }
        return null;
    }

    private static void log(final HttpExchange exchange, final int status) {
        System.out.println(status + " " + exchange.getRequestMethod() + " "
                + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
    }
}
