package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in web API (not part of the app): clippings, the magazine articles of the clipping tab
 * (api.md §5 I): the lists by tab, by popularity and by brand, and those a user liked.
 *
 * <p>A clipping row holds the article (title, url, cover, magazine), its tab (tag), the brand it
 * features and its time; likes (relation clipping_like [user, clipping]) are given on the web
 * pages, and count here.
 */
final class Clippings implements Family {

    @Override
    public void routes(final Router router) {
        router.add("GET", "/clipping", call -> {
            final List<JsonObject> clippings = new ArrayList<JsonObject>();
            for (final JsonObject clipping : call.store.table("clippings")) {
                if ((call.param("tag") == null || call.param("tag").equals(Store.text(clipping, "tag")))
                        && (call.param("brand_id") == null || call.param("brand_id").equals(Store.text(clipping, "brand_id")))) {
                    clippings.add(view(call.store, clipping));
                }
            }
            Collections.sort(clippings, Comparator.comparing((JsonObject clipping) -> Store.text(clipping, "time")).reversed());
            if ("score".equals(call.param("sort"))) {
                Collections.sort(clippings, (a, b) -> Store.number(b, "favorite_count") - Store.number(a, "favorite_count"));
            }
            return call.page(clippings, 20);
        });
        router.add("GET", "/v2/user/{uid}/clipping/favorite", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            final List<JsonObject> clippings = new ArrayList<JsonObject>();
            for (final JsonObject clipping : call.store.byIds("clippings", "clipping_id",
                    call.store.relation("clipping_like").rightsOf(userId))) {
                clippings.add(view(call.store, clipping));
            }
            return call.page(clippings, 20);
        });
    }

    /** A clipping as Clipping reads it, with its like count. */
    private static JsonObject view(final Store store, final JsonObject clipping) {
        final JsonObject view = clipping.deepCopy();
        view.addProperty("favorite_count", store.relation("clipping_like").leftsOf(Store.text(clipping, "clipping_id")).size());
        return view;
    }
}
