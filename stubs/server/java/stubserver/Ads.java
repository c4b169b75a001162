package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in ad servers (not part of the app): the movie-ad SDK's hosts (api.md §5 M4 to M7), the house-ad
 * server (M2, M3) and the native-ad positions (M1), with the ads of stubs/server/ads.json. Creatives
 * are plain placeholders: a solid-colour picture per ad and a few bytes for a movie. Every beacon,
 * impression, click, error and user-attribute call is kept and given back by GET /ad/calls.
 */
final class Ads implements Family {

    private static final String DATA = "stubs/server/ads.json";
    private static final byte[] MOVIE = "placeholder movie".getBytes(StandardCharsets.UTF_8);

    private final JsonObject data;

    Ads() {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(DATA)), StandardCharsets.UTF_8)) {
            this.data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void routes(final Router router) {
        router.add("GET", "/ad/app/nativead", call -> {
            final JsonObject android = new JsonObject();
            android.add("position", this.data.get("native_ad_positions"));
            final JsonObject row = new JsonObject();
            row.add("android", android);
            return Call.results(row);
        });
        router.add("GET", "/ad/calls", call -> Call.results(call.param("kind") == null
                ? call.store.table("ad_calls") : call.store.where("ad_calls", "kind", call.param("kind"))));
        router.add("GET", "/ad", this::movieAds);
        router.add("GET", "/creative/{id}/movie\\.mp4", call -> {
            call.send(200, "video/mp4", MOVIE);
            return null;
        });
        router.add("GET", "/creative/{id}/preview\\.png", call -> picture(call, movieAd(call.arg(0))));
        router.add("GET", "/bc", call -> record(call, "beacon"));
        router.add("POST", "/err", call -> record(call, "error"));
        router.add("GET", "/mua", call -> record(call, "attributes"));
        router.add("GET", "/brandad/placement/{id}", this::houseAd);
        router.add("GET", "/brandad/impression/{id}", call -> record(call, "impression"));
        router.add("GET", "/brandad/click/{id}", call -> record(call, "click"));
        router.add("GET", "/brandad/creative/{id}/{kind}\\.png", call -> picture(call, houseAdById(call.arg(0))));
    }

    /**
     * M4: the app's movie ads for the formats asked ("af") that it hasn't cached ("cc"), the slots it
     * may fill, and for each cached ad either its next playable time (its last impression plus
     * replay_after_ms) or its deletion when the ad is gone. An unknown app id is refused with 403.
     */
    private JsonElement movieAds(final Call call) throws IOException {
        if (!Store.text(this.data, "app_id").equals(call.param("i"))) {
            throw Call.error(403, "unknown app");
        }
        final List<String> formats = Arrays.asList(String.valueOf(call.param("af")).split(","));
        final List<String> cached = call.param("cc") == null ? new ArrayList<String>() : Arrays.asList(call.param("cc").split(","));
        final JsonArray ads = new JsonArray();
        for (final JsonElement element : this.data.getAsJsonArray("movie_ads")) {
            final JsonObject ad = element.getAsJsonObject();
            if (formats.contains(Store.text(ad, "format")) && !cached.contains(ccId(ad))) {
                ads.add(wireAd(ad));
            }
        }
        final JsonArray operations = new JsonArray();
        for (final String id : cached) {
            final JsonObject ad = movieAd(id);
            final String[] parts = id.split("-");
            final JsonObject operation = new JsonObject();
            operation.addProperty("a", Integer.parseInt(parts[0]));
            operation.addProperty("av", Integer.parseInt(parts[1]));
            operation.addProperty("c", Integer.parseInt(parts[2]));
            if (ad == null) {
                operation.addProperty("t", 2);
            } else {
                operation.addProperty("t", 1);
                operation.addProperty("npt", lastImpression(call, ad) + Store.number(ad, "replay_after_ms"));
            }
            operations.add(operation);
        }
        final JsonArray slots = new JsonArray();
        for (final JsonElement element : this.data.getAsJsonArray("slots")) {
            final JsonObject slot = new JsonObject();
            slot.add("i", element.getAsJsonObject().get("slot_id"));
            slot.add("f", element.getAsJsonObject().get("formats"));
            slots.add(slot);
        }
        final JsonObject settings = new JsonObject();
        settings.add("ds", slots);
        settings.add("sn", this.data.get("sound"));
        final JsonObject body = new JsonObject();
        body.add("ads", ads);
        body.add("mcfg", settings);
        body.add("cc", operations);
        return body;
    }

    /** One ad as the SDK reads it: a custom layout of the ad's size with the movie filling it. */
    private static JsonObject wireAd(final JsonObject ad) {
        final long now = System.currentTimeMillis();
        final String base = "http://ads.example/creative/" + ccId(ad);
        final JsonObject wire = new JsonObject();
        wire.addProperty("ots", ccId(ad));
        wire.addProperty("ts", now);
        wire.add("cm", ad.get("campaign"));
        wire.add("cmv", ad.get("version"));
        wire.add("cr", ad.get("creative"));
        wire.addProperty("fqt", 2);
        wire.addProperty("cmt", now + Store.number(ad, "days_left") * 86400000L);
        wire.add("w", ad.get("width"));
        wire.add("h", ad.get("height"));
        wire.addProperty("m", base + "/movie.mp4");
        wire.add("mms", ad.get("duration_ms"));
        wire.addProperty("pi", base + "/preview.png");
        final JsonObject movie = new JsonObject();
        movie.addProperty("o", 3);
        final JsonObject item = new JsonObject();
        item.add("o", movie);
        item.addProperty("x", 0);
        item.addProperty("y", 0);
        item.addProperty("z", 0);
        item.add("w", ad.get("width"));
        item.add("h", ad.get("height"));
        final JsonArray items = new JsonArray();
        items.add(item);
        final JsonObject layout = new JsonObject();
        layout.add("w", ad.get("width"));
        layout.add("h", ad.get("height"));
        layout.add("ls", items);
        layout.add("cs", new JsonArray());
        final JsonObject config = new JsonObject();
        config.add("lo", layout);
        wire.add("cfg", config);
        return wire;
    }

    /** The time of the ad's last impression beacon (tp=1), or 0. */
    private static long lastImpression(final Call call, final JsonObject ad) {
        long last = 0;
        for (final JsonObject beacon : call.store.where("ad_calls", "kind", "beacon")) {
            if ("1".equals(Store.text(beacon, "tp")) && ccId(ad).equals(Store.text(beacon, "t"))) {
                last = Math.max(last, beacon.get("at_ms").getAsLong());
            }
        }
        return last;
    }

    /**
     * M2: the placement's house ad, or 404 (no ad) when none is placed there. The access token must
     * be the app's and a uuid must be given, or the request is refused with 400.
     */
    private JsonElement houseAd(final Call call) {
        if (!Store.text(this.data, "access_token").equals(call.param("access_token")) || call.param("uuid") == null) {
            throw Call.error(400, "invalid parameter");
        }
        for (final JsonElement element : this.data.getAsJsonArray("house_ads")) {
            final JsonObject ad = element.getAsJsonObject();
            for (final JsonElement placement : ad.getAsJsonArray("placements")) {
                if (placement.getAsString().equals(call.arg(0))) {
                    return unit(ad, call.arg(0));
                }
            }
        }
        throw Call.error(404, "no ad");
    }

    private static JsonObject unit(final JsonObject ad, final String placementId) {
        final String id = Store.text(ad, "id");
        final String images = "http://api.adserver.example/brandad/creative/" + id + "/";
        final JsonObject body = new JsonObject();
        final JsonObject info = new JsonObject();
        info.addProperty("status", 200);
        info.addProperty("message", "OK");
        body.add("info", info);
        final JsonObject impression = new JsonObject();
        impression.addProperty("id", id);
        impression.addProperty("link", "http://api.adserver.example/brandad/impression/" + id + "?placement=" + placementId);
        body.add("impression", impression);
        final JsonObject placement = new JsonObject();
        placement.addProperty("id", placementId);
        placement.addProperty("placement_type", "native");
        body.add("placement", placement);
        final JsonObject unit = new JsonObject();
        for (final String key : new String[] {"id", "type", "bid_type", "title", "description", "link", "application_id", "inapp_view_flag"}) {
            unit.add(key, ad.get(key));
        }
        final JsonObject pictures = new JsonObject();
        for (final String kind : new String[] {"small", "large", "vertical_banner", "full_banner"}) {
            pictures.addProperty(kind, images + kind + ".png");
        }
        unit.add("images", pictures);
        final JsonObject user = new JsonObject();
        user.addProperty("image", images + "sponsor.png");
        user.addProperty("name", Store.text(ad, "sponsor"));
        unit.add("user", user);
        body.add("ad", unit);
        return body;
    }

    /** Keeps the call (its parameters, kind, path and time) for GET /ad/calls. */
    private static JsonElement record(final Call call, final String kind) {
        final JsonObject row = new JsonObject();
        for (final Map.Entry<String, String> param : call.params.entrySet()) {
            row.addProperty(param.getKey(), param.getValue());
        }
        row.addProperty("kind", kind);
        row.addProperty("path", call.path);
        row.addProperty("at_ms", System.currentTimeMillis());
        call.store.table("ad_calls").add(row);
        return new JsonObject();
    }

    private JsonObject movieAd(final String ccId) {
        for (final JsonElement element : this.data.getAsJsonArray("movie_ads")) {
            if (ccId(element.getAsJsonObject()).equals(ccId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject houseAdById(final String id) {
        for (final JsonElement element : this.data.getAsJsonArray("house_ads")) {
            if (Store.text(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String ccId(final JsonObject ad) {
        return Store.text(ad, "campaign") + "-" + Store.text(ad, "version") + "-" + Store.text(ad, "creative");
    }

    /** A small picture in the ad's colour; 404 for an unknown ad. */
    private static JsonElement picture(final Call call, final JsonObject ad) throws IOException {
        if (ad == null) {
            throw Call.error(404, "no such creative");
        }
        final BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        final int rgb = new Color(Integer.parseInt(Store.text(ad, "color"), 16)).getRGB();
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 18; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        call.send(200, "image/png", out.toByteArray());
        return null;
    }
}
