/*
 * Shows one collection as a list cell, with its title, cover image and a selected mark, and
 * toggles on tap whether the item set by setItemId belongs to that collection. setItemId and
 * setCollection must come before build(), and build() must come after inflation, because
 * onFinishInflate binds the views and creates the API service. A tap flips the mark at once, posts
 * a CollectionSelectedEvent on the bus and sends an add or delete request, with this view as the
 * Retrofit callback. isContainFlag holds the confirmed membership: a failed reply puts the mark
 * back, and a successful one flips the flag and the model.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.CollectionSelectedEvent;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.collection.CollectionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionCellView extends FrameLayout implements Callback<JSONObject> {

    @BindView(R.id.collection_cover_image)
    AppCompatImageView collectionCoverImage;
    @BindView(R.id.selected_icon)
    AppCompatImageView selectedIcon;
    @BindView(R.id.collection_title)
    AppCompatTextView collectionTitle;

    private String itemId;
    private String from;
    private CollectionResponse.Collection collection;

    private UserSession userSession;
    private RetrofitApiClient apiClient;
    private CollectionService service;

    /**
     * Membership as last confirmed: true means the item is in the collection. The tap handler and
     * both callbacks read it to choose add or delete and to restore the mark, and only a
     * successful response changes it.
     */
    private boolean isContainFlag;
    /**
     * True from a tap until onResponse or onFailure runs. Taps in between are ignored, so this
     * cell has at most one request in flight.
     */
    private boolean sendRequestFlag = false;

    public CollectionCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // The service is built once per cell, with the session key read at this moment.
        userSession = new UserSession(getContext());
        apiClient = new RetrofitApiClient.Builder()
                .schema("https")
                .sessionKey(userSession.getSessionKey())
                .build();
        service = apiClient.createService(CollectionService.class);
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setCollection(CollectionResponse.Collection collection) {
        this.collection = collection;
    }

    public void build() {
        // If either value is missing, nothing is drawn and no click listener is set, so any
        // listener from an earlier build stays.
        if (itemId == null || collection == null) { return; }

        collectionTitle.setText(collection.title);

        // With no medium image, the bundled vector cover is shown instead.
        if (collection.images == null || collection.images.mImage == null) {
            VectorDrawableCompat vectorDrawableCompat =
                    VectorDrawableCompat.create(getResources(),
                            R.drawable.ic_collection_cover_default_vector,
                            getContext().getTheme());
            collectionCoverImage.setImageDrawable(vectorDrawableCompat);
        } else {
            ImageViewUpdater.updateImageView(getContext(), collectionCoverImage, collection.images.mImage);
        }

        isContainFlag = collection.isContain;
        selectedIcon.setVisibility(isContainFlag ? VISIBLE : INVISIBLE);

        // The lambda reads the fields when the tap happens, so a later setCollection or setItemId
        // changes what the next tap sends.
        setOnClickListener((View v)-> {
            if (sendRequestFlag == false) {
                sendRequestFlag = true;
                // Optimistic flip: the mark shows the new state before the server replies, while
                // isContainFlag keeps the old one until success.
                selectedIcon.setVisibility(isContainFlag ? INVISIBLE : VISIBLE);
                CollectionSelectedEvent event = new CollectionSelectedEvent();
                event.setSuccess(true);
                event.setCollectionId(collection.collectionId);
                // Example: isContainFlag true sends deleteItem and reports selected=false; false
                // sends addItem and reports selected=true.
                if (isContainFlag) {
                    service.deleteItem(collection.collectionId, itemId).enqueue(this);
                    event.setSelected(false);
                } else {
                    service.addItem(collection.collectionId, itemId).enqueue(this);
                    event.setSelected(true);
                }
                // Posted right away with success=true, before the outcome is known.
                RxBusProvider.getInstance().send(event);
            }
        });

    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // Cleared first so the cell takes taps again whatever the outcome.
        sendRequestFlag = false;
        if (!response.isSuccessful()) {
            try {
                // If the error JSON has no "message", the JSONException is caught and no toast is
                // shown, but the mark is still restored below.
                JSONObject errorBody = apiClient.parseError(response);
                Toast.makeText(getContext(),
                        errorBody.getString("message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) { e.printStackTrace(); }
            // Puts the mark back to the confirmed state, undoing the optimistic flip.
            selectedIcon.setVisibility(isContainFlag ? VISIBLE : INVISIBLE);
            sendConfirmedState();
        } else {
            // isContainFlag still holds the state before the toggle here, so true means a delete
            // just succeeded and is logged as one.
            HashMap<String, String> map = new HashMap<>();
            map.put("from", from);
            if (isContainFlag) {
                Logger.publishEvent("/tap/collection_select_dialog/delete_item/",
                        userSession.getUserId(), map);
            } else {
                Logger.publishEvent("/tap/collection_select_dialog/add_item/",
                        userSession.getUserId(), map);
            }
            // Flipped only after logging. The model is updated too, so a later build() shows the
            // new state.
            isContainFlag = !isContainFlag ? true : false;
            collection.isContain = isContainFlag;
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        sendRequestFlag = false;
        // The flag is still the old state, so true means the delete failed.
        if (isContainFlag) {
            Toast.makeText(getContext(),
                    R.string.collection_delete_item_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(),
                    R.string.collection_add_item_error, Toast.LENGTH_SHORT).show();
        }
        selectedIcon.setVisibility(isContainFlag ? VISIBLE : INVISIBLE);
        sendConfirmedState();
    }

    private void sendConfirmedState() {
        // Only a failed add is taken back, and as a success, since the dialog keeps only
        // successful events. A failed delete leaves the item where it was before the dialog.
        if (isContainFlag) {
            return;
        }
        CollectionSelectedEvent event = new CollectionSelectedEvent();
        event.setSuccess(true);
        event.setCollectionId(collection.collectionId);
        // isContainFlag is false on this path, so the event reports selected=false after the
        // earlier selected=true.
        event.setSelected(isContainFlag);
        RxBusProvider.getInstance().send(event);
    }

}
