/*
 * Process-wide LRU caches of Item and Set models keyed by their ids, shared through static
 * methods.
 */
package jp.daldalor.iqon.libs;

import android.support.v4.util.LruCache;

import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.Set;

public class MemCache {

    /**
     * A sixteenth of the maximum heap in kilobytes, a quarter of which goes to each cache. For
     * example, a 64 MB heap gives 65536 / 16 = 4096, so each cache gets 1024.
     */
    private static int useMemory = (int) (Runtime.getRuntime().maxMemory() / 1024) / 16;

    private static int itemCacheSize = useMemory / 4;
    private static int setCacheSize = useMemory / 4;

    private static LruCache<String, Item> mItemMemoryCache = new LruCache<String, Item>(itemCacheSize) {
        // The base sizeOf counts each entry as 1, so the limit above is a maximum number of
        // entries.
        protected int sizeOf(String key, Item value) {
            return super.sizeOf(key, value);
        }
    };

    private static LruCache<String, Set> mSetMemoryCache = new LruCache<String, Set>(setCacheSize) {
        protected int sizeOf(String key, Set value) {
            return super.sizeOf(key, value);
        }
    };

    public static Item getItem(String itemId) {
        return mItemMemoryCache.get(itemId);
    }

    public static void setItem(Item item) {
        mItemMemoryCache.put(item.getItemId(), item);
    }

    public static void removeItem(String itemId) {
        mItemMemoryCache.remove(itemId);
    }

    public static Set getSet(String setId) {
        return mSetMemoryCache.get(setId);
    }

    public static void setSet(Set set) {
        mSetMemoryCache.put(set.getSetId(), set);
    }

    public static void removeSet(String setId) {
        mSetMemoryCache.remove(setId);
    }

}
