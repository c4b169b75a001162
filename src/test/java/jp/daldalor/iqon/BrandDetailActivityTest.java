package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A brand opened from a brand cell: its name, clippings, new items and sets come from the stand-in
 * server, a like reaches the server and is taken back, and the brand's lists open from it. Its
 * stores show near the area the user set; without one the user is asked to set it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UserService users = new RetrofitApiClient.Builder().build().createService(UserService.class);
    private UserSession session;
    private final Screens screens = new Screens();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void signUp() throws Exception {
        // the header's Ken Burns images animate without end: animations end at once, as with the
        // device's animation scale off
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        this.session = Users.signUp(this.context);
    }

    /**
     * The header items may answer after the test: closed, the brand leaves the bus, so that its
     * Ken Burns header doesn't start in the next test, where animations run again without end.
     */
    @After
    public void closeScreens() throws Exception {
        this.screens.closeAll();
    }

    private BrandDetailActivity open(final String brandId) throws Exception {
        final Activity cell = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new IntentController(cell).intentToBrandDetail(brandId, "brand_search");
        final BrandDetailActivity brand = this.screens.open(BrandDetailActivity.class,
                shadowOf(cell).getNextStartedActivity()).get();
        final View stores = brand.findViewById(R.id.shop_list_layout);
        final View noArea = brand.findViewById(R.id.input_spot_layout);
        MainLooper.runUntil(() -> stores.getVisibility() == View.VISIBLE || noArea.getVisibility() == View.VISIBLE);
        return brand;
    }

    private boolean liked(final String brandName) {
        try {
            return this.users.listFavoriteBrand(this.session.getUserId()).execute().body().toString().contains(brandName);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent click(final Activity activity, final View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aBrandShowsItsListsAndALikeReachesTheServer() throws Exception {
        final BrandDetailActivity brand = open("1");
        assertEquals("Zelva", ((TextView) brand.findViewById(R.id.brand_name)).getText().toString());
        assertEquals(3, ((LinearLayout) brand.findViewById(R.id.clipping_container)).getChildCount());
        // the header's like counter stands below the toolbar, clear of its back arrow
        final View toolbar = brand.findViewById(R.id.toolbar);
        final int[] toolbarAt = new int[2];
        final int[] counterAt = new int[2];
        toolbar.getLocationInWindow(toolbarAt);
        brand.findViewById(R.id.brand_like_counter_top).getLocationInWindow(counterAt);
        assertTrue(counterAt[1] >= toolbarAt[1] + toolbar.getHeight());
        final TextView counter = brand.findViewById(R.id.brand_like_counter_bottom);
        final int likes = Integer.parseInt(counter.getText().toString());

        click(brand, brand.findViewById(R.id.brand_like_button_bottom));
        assertEquals(String.valueOf(likes + 1), counter.getText().toString());
        assertTrue(brand.findViewById(R.id.brand_like_button_top).isSelected());
        MainLooper.runUntil(() -> liked("Zelva"));
        click(brand, brand.findViewById(R.id.brand_like_button_top));
        assertEquals(String.valueOf(likes), counter.getText().toString());
        assertFalse(brand.findViewById(R.id.brand_like_button_bottom).isSelected());
        MainLooper.runUntil(() -> !liked("Zelva"));

        final View sets = brand.findViewById(R.id.publish_sets_layout);
        Intent next = click(brand, sets.findViewById(R.id.see_more));
        assertEquals(SetsGridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(SetsGridActivity.ID));
        final View items = brand.findViewById(R.id.new_item_layout).findViewById(R.id.see_more);
        final Intent[] search = new Intent[1];
        MainLooper.runUntil(() -> (search[0] = click(brand, items)) != null);
        assertEquals(ItemSearchResultActivity.class.getName(), search[0].getComponent().getClassName());
        final View noArea = brand.findViewById(R.id.input_spot_layout);
        next = click(brand, noArea.findViewById(R.id.action_button));
        assertEquals(AreaPrefectureSelectActivity.class.getName(), next.getComponent().getClassName());
        next = click(brand, noArea.findViewById(R.id.see_more));
        assertEquals(BrandStoreListByDivActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("BRAND_ID"));
    }

    @Test
    public void withAnAreaSetTheBrandListsItsStoresNearestFirst() throws Exception {
        // the area as the area screen sets it: Tokyo
        final ApiRequest area = Users.request(this.session, "www.fashion-app.example", "api/v2/user/update/");
        area.setParam("user_id", this.session.getUserId());
        area.setParam("push_weather_spot", "44132");
        area.executePost();

        final BrandDetailActivity brand = open("1");
        final LinearLayout stores = brand.findViewById(R.id.shop_list_layout).findViewById(R.id.thumbnails_container);
        // Tokyo's three stores and the "all stores" cell; Osaka's is not near
        assertEquals(4, stores.getChildCount());
        assertEquals("Zelva 新宿店", ((TextView) stores.getChildAt(0).findViewById(R.id.shop_name)).getText().toString());
        final Intent store = click(brand, stores.getChildAt(0));
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("2", store.getStringExtra("ID"));
    }
}
