/*
 * Checks a collection's whole lifecycle against the stub server through three Retrofit services:
 * one built with https and a session key that creates, fills and deletes the collection, one built
 * with defaults that removes an item, and a Gson-converting user service that lists collections.
 * After each change the test reads the collection again by its title, so every assertion sees
 * server state rather than a local copy.
 */
package jp.daldalor.iqon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.collection.CollectionResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Collections: one made with the session's client holds the items added to it, lets go of those
 * the item-removing screen's plain client takes out, and is gone once deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starting the server once per class means every client in the test talks to the same
        // server state.
        StubServer.start();
    }

    /**
     * Reads user "1"'s first page of collections, passing "1001" as the third argument, and
     * returns the first entry whose title matches exactly, or null if none does.
     */
    private static CollectionResponse.Collection find(UserService users, String title) throws Exception {
        CollectionResponse response = users.listCollections("1", 1, "1001").execute().body();
        for (CollectionResponse.Collection collection : response.results) {
            if (collection.title.equals(title)) {
                return collection;
            }
        }
        return null;
    }

    @Test
    public void aCollectionHoldsTheItemsAddedUntilTakenOutOrDeleted() throws Exception {
        CollectionService mine = new RetrofitApiClient.Builder().schema("https").sessionKey("session-of-hanako")
                .build().createService(CollectionService.class);
        CollectionService plain = new RetrofitApiClient.Builder().build().createService(CollectionService.class);
        UserService users = new RetrofitApiClient.Builder().withGson().build().createService(UserService.class);

        assertTrue(mine.create("旅行に持っていく").execute().isSuccessful());
        CollectionResponse.Collection made = find(users, "旅行に持っていく");
        // contentsCount arrives as a string and goes "0", then "2" after two adds, then "1" after
        // one removal.
        assertEquals("0", made.contentsCount);
        assertFalse(made.isContain);

        assertTrue(mine.addItem(made.collectionId, "1001").execute().isSuccessful());
        assertTrue(mine.addItem(made.collectionId, "1002").execute().isSuccessful());
        CollectionResponse.Collection filled = find(users, "旅行に持っていく");
        assertEquals("2", filled.contentsCount);
        // isContain follows the item "1001" passed to the listing, so it turns true once that item
        // is added.
        assertTrue(filled.isContain);

        assertTrue(plain.deleteItem(made.collectionId, "1001").execute().isSuccessful());
        CollectionResponse.Collection emptied = find(users, "旅行に持っていく");
        assertEquals("1", emptied.contentsCount);
        // The count is still 1 because "1002" stays, yet isContain is false because "1001", the
        // item the listing asks about, is the one that was removed.
        assertFalse(emptied.isContain);

        assertTrue(mine.deleteCollection(made.collectionId).execute().isSuccessful());
        // A null from find, rather than an empty collection, shows that the collection itself is
        // gone.
        assertNull(find(users, "旅行に持っていく"));
    }
}
