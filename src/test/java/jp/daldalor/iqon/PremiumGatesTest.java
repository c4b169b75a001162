package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import jp.daldalor.iqon.adapters.RecyclerBaseAdapter;
import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The premium gates as the server's premium check answers them: a user who is not premium is
 * offered premium in the settings; for a user who has bought it the settings entry goes,
 * and the collection dialog lists more than five collections and still opens the form for a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumGatesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The settings once the premium check has answered, as the drawer opens them. */
    private UserPreferenceActivity settings() throws Exception {
        final UserPreferenceActivity settings = Robolectric.buildActivity(UserPreferenceActivity.class,
                new Intent(this.context, UserPreferenceActivity.class)).setup().get();
        final View loaded = settings.findViewById(R.id.index_layout);
        MainLooper.runUntil(() -> loaded.getVisibility() == View.VISIBLE);
        return settings;
    }

    @Test
    public void aUserWhoIsNotPremiumIsOfferedPremiumInTheSettings() throws Exception {
        Users.signUp(this.context);
        final UserPreferenceActivity settings = settings();
        final View premium = settings.findViewById(R.id.modify_iqon_premium_layout);
        assertEquals(View.VISIBLE, premium.getVisibility());

        premium.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserPreferencePremiumActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWhoBoughtPremiumPassesTheGates() throws Exception {
        final UserSession me = Users.signUp(this.context);
        final CollectionService mine = new RetrofitApiClient.Builder().schema("https").sessionKey(me.getSessionKey())
                .build().createService(CollectionService.class);
        for (int i = 1; i <= 6; i++) {
            assertTrue(mine.create("コレクション" + i).execute().isSuccessful());
        }
        Users.buyPremium(me);
        final View premium = settings().findViewById(R.id.modify_iqon_premium_layout);
        assertEquals(View.GONE, premium.getVisibility());

        // the collection dialog lists all six after its first row, which opens the form for a seventh
        final FragmentActivity itemDetail = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Bundle args = new Bundle();
        args.putString(CollectionSelectDialogFragment.ITEM_ID, "1001");
        args.putString(CollectionSelectDialogFragment.FROM, "item_detail");
        final CollectionSelectDialogFragment dialog = new CollectionSelectDialogFragment();
        dialog.setArguments(args);
        dialog.show(itemDetail.getSupportFragmentManager(), "collection_select");
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = dialog.getDialog().findViewById(R.id.recycler_view);
        MainLooper.runUntil(() -> list.getAdapter() != null && ((RecyclerBaseAdapter) list.getAdapter()).getObjects().size() == 7
                && list.findViewHolderForAdapterPosition(0) != null);
        final View create = list.findViewHolderForAdapterPosition(0).itemView;
        create.findViewById(R.id.clickable_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, create.findViewById(R.id.form_layout).getVisibility());
        assertNull(shadowOf(itemDetail).getNextStartedActivityForResult());
    }
}
