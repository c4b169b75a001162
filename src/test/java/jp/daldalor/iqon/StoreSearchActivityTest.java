/*
 * Drives the store search against the server that StubServer starts. It signs up, reads the brand
 * names back from the recycler view's adapter, types a keyword in a separately built
 * SearchKeywordActivity and hands that screen's result back to the search screen. It then taps the
 * row that remains and checks the intent that tap starts. The keyword screen is never launched by
 * the framework, so the test builds it from the intent the search screen asked for and delivers
 * its result by hand.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.adapters.BrandListAdapter;
import jp.daldalor.iqon.models.Brand;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The store search opened from the search top: the brands that have stores on the stand-in
 * server, narrowed by a keyword, each leading to its stores.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSearchActivityTest {

    /**
     * The application context is used both to sign up and to build the starting intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // A second call in the same JVM returns at once, so each test class can call it without
        // starting another server.
        StubServer.start();
    }

    /**
     * Reads the brand names in adapter order. The casts assume the list's adapter is a
     * BrandListAdapter whose objects are all Brand, so a row of any other type throws
     * ClassCastException.
     */
    private static List<String> names(final StoreSearchActivity stores) {
        final List<String> names = new ArrayList<>();
        for (final Object row : ((BrandListAdapter) ((RecyclerView) stores.findViewById(R.id.recycler_view)).getAdapter()).getObjects()) {
            names.add(((Brand) row).getBrandName());
        }
        return names;
    }

    @Test
    public void brandsWithStoresNarrowedByAKeywordLeadToTheirStores() throws Exception {
        Users.signUp(this.context);
        final StoreSearchActivity stores = Robolectric.buildActivity(StoreSearchActivity.class,
                new Intent(this.context, StoreSearchActivity.class)).setup().visible().get();
        // The equals check needs all four names in this exact order, so a list that has only
        // partly loaded does not satisfy it.
        MainLooper.runUntil(() -> names(stores).equals(Arrays.asList("Aster", "Nico Mode", "Urban Line", "Zelva")));

        // The tap on the form mask is expected to start the keyword screen for a result. Idling
        // runs the work the click posts before the started intent is read.
        stores.findViewById(R.id.form_mask).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This removes the recorded intent, so each started screen can be read only once.
        final ShadowActivity.IntentForResult started = shadowOf(stores).getNextStartedActivityForResult();
        final SearchKeywordActivity typed = Robolectric.buildActivity(SearchKeywordActivity.class, started.intent).setup().get();
        final EditText form = typed.findViewById(R.id.search_form);
        form.setText("line");
        typed.onEditorAction(form, EditorInfo.IME_ACTION_DONE, null);
        // receiveResult calls the search screen's onActivityResult with the request code of the
        // started intent, in place of the framework's delivery.
        shadowOf(stores).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(typed).getResultIntent());
        // An equals against a one-element list means the earlier four brands must be replaced, not
        // kept alongside the match.
        MainLooper.runUntil(() -> names(stores).equals(Arrays.asList("Urban Line")));

        ((RecyclerView) stores.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The tapped row is expected to open the by-division store list. The brand id travels as
        // the string extra BRAND_ID, and the server holds 2 for this brand.
        final Intent byDivision = shadowOf(stores).getNextStartedActivity();
        assertEquals(BrandStoreListByDivActivity.class.getName(), byDivision.getComponent().getClassName());
        assertEquals("2", byDivision.getStringExtra("BRAND_ID"));
    }
}
