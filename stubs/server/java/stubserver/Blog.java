package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in web API (not part of the app): the company blog's RSS 2.0 feed that the official news
 * screen reads (company-blog.example/rss), one item per row of the data file's blog_posts, with its
 * title, link, date and categories.
 */
final class Blog implements Family {

    @Override
    public void routes(final Router router) {
        router.add("GET", "/rss", call -> {
            final StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                    .append("<title>iQON</title><link>https://company-blog.example/</link>");
            for (final JsonObject post : call.store.table("blog_posts")) {
                rss.append("<item>").append(element("title", Store.text(post, "title")))
                        .append(element("link", Store.text(post, "link")))
                        .append(element("pubDate", Store.text(post, "pub_date")));
                for (final JsonElement category : post.getAsJsonArray("categories")) {
                    rss.append(element("category", category.getAsString()));
                }
                rss.append("</item>");
            }
            call.send(200, "application/rss+xml; charset=utf-8", rss.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
            return null;
        });
    }

    private static String element(final String name, final String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }
}
