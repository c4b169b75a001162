/*
 * Each test signs in as hanako, opens the ask screen through the create menu's button, and then
 * plays the parts of the other screens itself, feeding their results back with receiveResult. The
 * camera path answers the capture, then writes a picture into the crop's output file before
 * answering the crop; the liked-item path builds the item grid from the intent the ask screen
 * started and returns its result. Both paths end in send, which confirms the question, waits for
 * the detail screen's intent and fetches the new ask from the server by the ASK_ID it carries.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.tasks.AskTasks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Asking from Home's create menu: the user with closed asks is first asked to choose their best
 * answers; the question goes out with a photo from the camera (cropped) or with a liked item, and
 * opens in its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AskCreateActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Signs in as user "1", clicks the create-ask button, idles so the start runs, and builds
     * AskCreateActivity from the very intent the menu started, with whatever extras it carries.
     */
    private AskCreateActivity openAsHanako() throws Exception {
        Users.signIn(this.context, "1", "hanako");
        final CreateDialogActivity menu = Robolectric.buildActivity(CreateDialogActivity.class).setup().get();
        menu.findViewById(R.id.fab_create_ask_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(AskCreateActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Types the question, picks the first category and confirms the send; returns the new ask. */
    private static Ask send(final AskCreateActivity activity, final String question) throws Exception {
        ((EditText) activity.findViewById(R.id.ask_create_form)).setText(question);
        final RadioGroup categories = activity.findViewById(R.id.select_category_radio_group);
        categories.check(categories.getChildAt(0).getId());
        // Drops intents started so far, so that the intent waited for below is one started by this
        // send.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.ask_create_request_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Single-element arrays let the lambdas below store their results, since a lambda may only
        // capture effectively final locals.
        final Intent[] detail = new Intent[1];
        // The detail screen starts only after the server answers, so this polls until an intent is
        // queued.
        MainLooper.runUntil(() -> (detail[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AskDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        final Ask[] ask = new Ask[1];
        // AskTasks.fetchAsk answers through a callback, so the ask is stored from the callback and
        // waited for below.
        final Consumer<AskTasks.AskTaskCallback> fetch = callback ->
                AskTasks.fetchAsk(new UserSession(activity), detail[0].getStringExtra("ASK_ID"), callback);
        fetch.accept(response -> ask[0] = response.getAsk());
        MainLooper.runUntil(() -> ask[0] != null);
        return ask[0];
    }

    @Test
    public void theClosedAsksPromptComesFirstAndACameraPhotoGoesWithTheQuestion() throws Exception {
        final AskCreateActivity activity = openAsHanako();
        // The "demand_star" prompt appears only after the screen has loaded, so the test waits for
        // its fragment.
        MainLooper.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("demand_star") != null);
        final DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("demand_star");
        // Choosing the prompt's following_star option is expected to open the closed asks list.
        prompt.getDialog().findViewById(R.id.following_star).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AskClosedListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The write permission is granted before the camera item is chosen; with it, the capture
        // intent starts for a result.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onMenuItemClick(new RoboMenuItem(R.id.camera_layout));
        final ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture comes back with an empty intent; the activity then starts a crop for a
        // result, whose EXTRA_OUTPUT uri names the file the crop should fill.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        final ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        final Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64 by 64 red bitmap, compressed as JPEG at quality 90, is written to that file, so a
        // picture is there when the crop result arrives.
        final Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(new File(cropped.getPath()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        final Ask ask = send(activity, "この写真のワンピースに合う靴は？");
        // The body sent is the question, a newline, "#" and the label of the category send picked,
        // which here is the ask_fashion_tab_label string.
        assertEquals("この写真のワンピースに合う靴は？\n#" + this.context.getString(R.string.ask_fashion_tab_label), ask.getAskBody());
        assertTrue(ask.getItemInfo().isUserPhoto());
    }

    @Test
    public void aLikedItemGoesWithTheQuestionOnceACategoryIsChosen() throws Exception {
        final AskCreateActivity activity = openAsHanako();
        // The liked-item option starts the item grid for a result; the test builds that grid
        // itself from the intent, taps its first cell and hands the grid's result code and intent
        // back.
        activity.onMenuItemClick(new RoboMenuItem(R.id.like_item_layout));
        final ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        final AskLikeItemGridActivity likedItems = Robolectric.buildActivity(AskLikeItemGridActivity.class, pick.intent).setup().get();
        final RecyclerView grid = likedItems.findViewById(R.id.recycler_view);
        // The grid's items load asynchronously, so the test waits until the first cell has a view
        // holder.
        MainLooper.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picked item is kept so that the ask's item id can be compared with it after the
        // send.
        final Item item = (Item) shadowOf(likedItems).getResultIntent().getSerializableExtra("ITEM");
        shadowOf(activity).receiveResult(pick.intent, shadowOf(likedItems).getResultCode(), shadowOf(likedItems).getResultIntent());

        ((EditText) activity.findViewById(R.id.ask_create_form)).setText("このアイテムに合うバッグは？");
        // With an item attached and a question typed but no category chosen yet, the send button
        // is still hidden; send then checks a category before clicking it.
        assertEquals(View.GONE, activity.findViewById(R.id.ask_create_request_button).getVisibility());
        final Ask ask = send(activity, "このアイテムに合うバッグは？");
        assertEquals(item.getItemId(), ask.getItemInfo().getItemId());
    }
}
