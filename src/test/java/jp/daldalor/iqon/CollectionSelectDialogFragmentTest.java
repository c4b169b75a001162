/*
 * Drives CollectionSelectDialogFragment, once opened from another user's profile after liking an
 * item, and twice shown directly with item arguments for a user who has six collections. list and
 * collections read the dialog's RecyclerView and count only collection rows, so the row at
 * position 0, which the tests use to open the create form, never adds to the count. collectionsOf
 * asks UserService for the user's first page of collections separately from the dialog, so the
 * tests can confirm what reached StubServer.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;

import jp.daldalor.iqon.adapters.RecyclerBaseAdapter;
import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.ui.ItemCellView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding an item to a collection: liking an item on a profile offers the collection dialog, where a
 * collection made inline takes the item; a user without premium sees five collections and is
 * offered premium instead of a sixth, a premium user sees more than five and can make another.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionSelectDialogFragmentTest {

    /**
     * Application context used to sign users up and to resolve the expected snackbar string.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Valid only while the dialog is showing, because getDialog() is null otherwise.
     */
    private static RecyclerView list(final DialogFragment dialog) {
        return dialog.getDialog().findViewById(R.id.recycler_view);
    }

    /**
     * Counts CollectionResponse.Collection rows; any other rows are ignored, e.g. 7 rows including
     * 6 collections give 6.
     */
    private static int collections(final DialogFragment dialog) {
        int count = 0;
        for (final Object row : ((RecyclerBaseAdapter) list(dialog).getAdapter()).getObjects()) {
            count += row instanceof CollectionResponse.Collection ? 1 : 0;
        }
        return count;
    }

    private static void click(final View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Built with Gson and no session key. It asks for page 1 and passes null as the third
     * argument. IOException is rethrown unchecked so the call fits inside polling conditions.
     */
    private static List<CollectionResponse.Collection> collectionsOf(final UserSession user) {
        try {
            return new RetrofitApiClient.Builder().withGson().build().createService(UserService.class)
                    .listCollections(user.getUserId(), 1, null).execute().body().results;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void aLikedItemGoesIntoACollectionMadeInTheDialog() throws Exception {
        final UserSession me = Users.signUp(this.context);
        final FragmentActivity icon = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new IntentController(icon).intentToUserDetail("2", "ask_detail");
        final UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class,
                shadowOf(icon).getNextStartedActivity()).setup().get();
        MainLooper.runUntil(() -> profile.findViewById(R.id.like_item_layout).getVisibility() == View.VISIBLE);
        // Descends through first children until an ItemCellView is reached. Each level's first
        // child must be a ViewGroup, or the cast fails.
        ViewGroup cells = profile.findViewById(R.id.like_item_layout).findViewById(R.id.thumbnails_container);
        while (!(cells instanceof ItemCellView)) {
            cells = (ViewGroup) cells.getChildAt(0);
        }
        click(cells.findViewById(R.id.like_button));
        // Advances the clock by 300 ms so tasks due after the like run before the add button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(profile.findViewById(R.id.add_collection_button));

        // Found by its tag, then polled until row 0 is bound.
        final DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("collection_select");
        MainLooper.runUntil(() -> list(dialog).getAdapter() != null && list(dialog).findViewHolderForAdapterPosition(0) != null);
        final View create = list(dialog).findViewHolderForAdapterPosition(0).itemView;
        click(create.findViewById(R.id.clickable_layout));
        // Clicking row 0 reveals the inline form; the title is typed only once the form is
        // visible.
        MainLooper.runUntil(() -> create.findViewById(R.id.form_layout).getVisibility() == View.VISIBLE);
        ((EditText) create.findViewById(R.id.edit_text)).setText("お気に入りの靴");
        click(create.findViewById(R.id.collection_create_button));
        // Waits for exactly one collection row and for row 1 to be bound, since row 1 is clicked
        // next.
        MainLooper.runUntil(() -> collections(dialog) == 1 && list(dialog).findViewHolderForAdapterPosition(1) != null);

        click(list(dialog).findViewHolderForAdapterPosition(1).itemView);
        // Clicking the new collection adds the liked item. The server is polled until its count is
        // "1", and get(0) is used because the new user has only this collection.
        MainLooper.runUntil(() -> "1".equals(collectionsOf(me).get(0).contentsCount));
        assertEquals("お気に入りの靴", collectionsOf(me).get(0).title);

        // Closing the dialog must leave a snackbar on the profile saying the item was added.
        click(dialog.getDialog().findViewById(R.id.dialog_button));
        final TextView snackbar = profile.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(this.context.getString(R.string.added_to_collection_message), snackbar.getText().toString());
    }

    /** The collection dialog an item's detail opens for a new user with six collections, who has bought premium if asked. */
    private CollectionSelectDialogFragment dialogWithSixCollections(final FragmentActivity itemDetail, final boolean premium) throws Exception {
        // A new user on each call means collection counts start from zero.
        final UserSession me = Users.signUp(this.context);
        final CollectionService mine = new RetrofitApiClient.Builder().schema("https").sessionKey(me.getSessionKey())
                .build().createService(CollectionService.class);
        for (int i = 1; i <= 6; i++) {
            assertTrue(mine.create("コレクション" + i).execute().isSuccessful());
        }
        // Premium is bought before the dialog is shown, so the dialog's load already sees it.
        if (premium) {
            Users.buyPremium(me);
        }
        final Bundle args = new Bundle();
        args.putString(CollectionSelectDialogFragment.ITEM_ID, "1001");
        args.putString(CollectionSelectDialogFragment.FROM, "item_detail");
        final CollectionSelectDialogFragment dialog = new CollectionSelectDialogFragment();
        dialog.setArguments(args);
        // show only commits the fragment; loading happens afterwards, which is why callers poll.
        dialog.show(itemDetail.getSupportFragmentManager(), "collection_select");
        return dialog;
    }

    @Test
    public void withoutPremiumFiveCollectionsShowAndASixthOffersPremium() throws Exception {
        final FragmentActivity itemDetail = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final DialogFragment dialog = dialogWithSixCollections(itemDetail, false);
        // Without premium, five of the six collections must be listed.
        MainLooper.runUntil(() -> list(dialog).getAdapter() != null && collections(dialog) == 5
                && list(dialog).findViewHolderForAdapterPosition(0) != null);

        // Row 0 starts IabSubscriptionActivity instead of opening the form. The peek-based poll
        // waits for the start without consuming it, and the following get consumes it.
        click(list(dialog).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickable_layout));
        MainLooper.runUntil(() -> shadowOf(itemDetail).peekNextStartedActivityForResult() != null);
        assertEquals(IabSubscriptionActivity.class.getName(),
                shadowOf(itemDetail).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The list still shows five collections after the offer.
        assertEquals(5, collections(dialog));
    }

    @Test
    public void aPremiumUserSeesAllSixAndTheFirstRowOpensTheFormForASeventh() throws Exception {
        final FragmentActivity itemDetail = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final DialogFragment dialog = dialogWithSixCollections(itemDetail, true);
        // Seven rows are expected: six collections plus the row at position 0.
        MainLooper.runUntil(() -> list(dialog).getAdapter() != null && ((RecyclerBaseAdapter) list(dialog).getAdapter()).getObjects().size() == 7
                && list(dialog).findViewHolderForAdapterPosition(0) != null);
        final View create = list(dialog).findViewHolderForAdapterPosition(0).itemView;
        click(create.findViewById(R.id.clickable_layout));
        assertEquals(View.VISIBLE, create.findViewById(R.id.form_layout).getVisibility());
        // No activity is started here, so the premium user gets the form rather than the offer.
        assertNull(shadowOf(itemDetail).getNextStartedActivityForResult());
    }
}
