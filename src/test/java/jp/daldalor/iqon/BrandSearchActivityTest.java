/*
 * Tests the brand search: the full brand list, a keyword search through the separate keyword
 * screen, and the liked-brands tab. `tab` finds a tab's root view by fragment type, and `names`
 * reads brand names from that tab's adapter. `search` taps the form mask and builds the
 * `SearchKeywordActivity` that the tap started for a result. It then types and submits the keyword
 * and hands the keyword screen's result back to the brand search. The test likes brand "12"
 * through the API first, so the liked tab has something to show.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.adapters.BrandListAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.fragments.BrandSearchAllFragment;
import jp.daldalor.iqon.fragments.BrandSearchLikeFragment;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.Brand;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The brand search opened from the search top: every brand of the stand-in server by initial, a
 * keyword typed in the keyword screen (a match opens the brand, no match says so), and the tab of
 * the brands the user likes.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandSearchActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Returns the root view of the first fragment of the type, or null when no such fragment is
     * attached.
     */
    private static View tab(final BrandSearchActivity activity, final Class<? extends Fragment> tab) {
        for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static List<String> names(final BrandSearchActivity activity, final Class<? extends Fragment> tab) {
        final List<String> names = new ArrayList<>();
        final RecyclerView list = tab(activity, tab).findViewById(R.id.recycler_view);
        for (final Object row : ((BrandListAdapter) list.getAdapter()).getObjects()) {
            // Every adapter row is cast to `Brand`, so a row of any other type throws
            // `ClassCastException`.
            names.add(((Brand) row).getBrandName());
        }
        return names;
    }

    private static void search(final BrandSearchActivity brands, final String keyword) throws Exception {
        // The form mask stands over the search field; clicking it starts the keyword screen for a
        // result.
        brands.findViewById(R.id.form_mask).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // `getNextStartedActivityForResult` keeps the original intent, which `receiveResult` needs
        // so it can match the result to its request.
        final ShadowActivity.IntentForResult started = shadowOf(brands).getNextStartedActivityForResult();
        final SearchKeywordActivity typed = Robolectric.buildActivity(SearchKeywordActivity.class, started.intent).setup().get();
        final EditText form = typed.findViewById(R.id.search_form);
        form.setText(keyword);
        typed.onEditorAction(form, EditorInfo.IME_ACTION_DONE, null);
        // Delivers the keyword screen's result intent to the brand search with `RESULT_OK`, as the
        // return from that screen would.
        shadowOf(brands).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(typed).getResultIntent());
        // Moves the main looper's clock forward 100 ms and runs the tasks due in that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void allBrandsAKeywordAndTheLikedBrands() throws Exception {
        final UserSession user = Users.signUp(this.context);
        // The like is sent straight to the API before the screen opens, so the liked tab loads it
        // on its first request.
        new RetrofitApiClient.Builder().build().createService(UserService.class).likeBrand(user.getUserId(), "12").execute();

        final BrandSearchActivity brands = Robolectric.buildActivity(BrandSearchActivity.class,
                new Intent(this.context, BrandSearchActivity.class)).setup().visible().get();
        // Waits until all 12 brands have loaded; they are expected in alphabetical order.
        MainLooper.runUntil(() -> names(brands, BrandSearchAllFragment.class).size() == 12);
        assertEquals(Arrays.asList("Aster", "Bloom", "Cielo", "Dots", "Edge Works", "Fika", "Grain", "Hana", "Iris",
                "Nico Mode", "Urban Line", "Zelva"), names(brands, BrandSearchAllFragment.class));

        // A keyword that matches no brand must show the alert message on the all-brands tab.
        search(brands, "xyz");
        final TextView alert = tab(brands, BrandSearchAllFragment.class).findViewById(R.id.alert_message);
        MainLooper.runUntil(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("該当するブランドがありません", alert.getText().toString());
        search(brands, "ze");
        // The lowercase keyword "ze" is expected to narrow the list to "Zelva" alone.
        MainLooper.runUntil(() -> names(brands, BrandSearchAllFragment.class).equals(Arrays.asList("Zelva")));
        ((RecyclerView) tab(brands, BrandSearchAllFragment.class).findViewById(R.id.recycler_view))
                .getChildAt(0).performClick();
        // Clicking the only row opens `BrandDetailActivity` with that brand's "ID", here "1".
        final Intent detail = shadowOf(brands).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("ID"));

        ((ViewPager) brands.findViewById(R.id.viewpager)).setCurrentItem(1);
        // After the pager moves to page 1, the liked tab is expected to list only "Iris", the
        // brand liked through the API under id "12".
        MainLooper.runUntil(() -> names(brands, BrandSearchLikeFragment.class).equals(Arrays.asList("Iris")));
    }
}
