/*
 * Drives the collection edit screen: it loads a collection's title and cover, applies title and
 * cover edits, saves them and deletes the collection, reporting each outcome to a View. All
 * requests go through a CollectionEditUseCase built over a repository and a remote data source
 * that share the given Retrofit client. init must run before subscribe, which reads the collection
 * id stored there. unsubscribe nulls the view, client and use case. Response callbacks check the
 * view and drop late results, but the public methods use the use case directly, so none may run
 * after unsubscribe.
 */
package jp.daldalor.iqon.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import jp.daldalor.iqon.data.source.remote.CollectionEditRemoteDataSource;
import jp.daldalor.iqon.interfaces.PresenterInterface;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.collection.CollectionDetailData;
import jp.daldalor.iqon.models.collection.CollectionEditUseCase;
import jp.daldalor.iqon.models.collection.CoverImageData;
import jp.daldalor.iqon.models.repository.CollectionEditRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionEditPresenter implements PresenterInterface {

    /**
     * Set to null by unsubscribe; every callback checks it before touching the screen.
     */
    private View view;
    private RetrofitApiClient client;
    private CollectionEditUseCase collectionEditUseCase;

    public interface View {
        void showLoading();
        void hideLoading();
        void showLoadingMask();
        void hideLoadingMask();
        void showLayout();
        void initEditCollectionDetail(@NonNull CollectionDetailData collectionDetailData);
        void onUpdateCollectionDetail(@NonNull CollectionDetailData collectionDetailData);
        void onUpdateCoverImage(@NonNull String coverImageUrl);
        void onErrorLoadEditCollectionDetail();
        void onErrorUpdateCollectionDetail();
        void onErrorUpdateCollectionDetail(@NonNull String errorMessage);
        void onDeleteCollection();
        void onErrorDeleteCollection();
        void onErrorDeleteCollection(@NonNull String errorMessage);
    }

    public CollectionEditPresenter(View view, RetrofitApiClient client) {
        this.view = view;
        this.client = client;
        collectionEditUseCase = new CollectionEditUseCase(
                new CollectionEditRepository(
                        new CollectionEditRemoteDataSource(client)));
    }

    /**
     * The ids are stored in the use case's public fields, where later requests read them.
     */
    public void init(@NonNull String collectionId, @NonNull String userId) {
        collectionEditUseCase.collectionId = collectionId;
        collectionEditUseCase.userId = userId;
    }

    @Override
    public void subscribe() {
        // The loading indicator is hidden only after a successful response.
        view.showLoading();
        collectionEditUseCase.loadCollectionDetail(collectionEditUseCase.collectionId)
                .enqueue(new Callback<JSONObject>() {

                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        if (view == null) {
                            return;
                        }
                        if (!response.isSuccessful()) {
                            view.onErrorLoadEditCollectionDetail();
                            return;
                        }

                        view.hideLoading();
                        view.showLayout();

                        try {
                            String coverImageUrl = null, coverContentId = null;

                            JSONObject json = response.body();
                            // A missing or null results key shows nothing and reports no error;
                            // otherwise only the first result is read. title is required and
                            // images and cover_content_id are optional, but an images object
                            // without m_image throws into the catch.
                            if (!json.isNull("results")) {
                                JSONArray jsonArray = json.getJSONArray("results");
                                JSONObject resultObject = jsonArray.getJSONObject(0);

                                String title = resultObject.getString("title");
                                if (!resultObject.isNull("images")) {
                                    JSONObject images = resultObject.getJSONObject("images");
                                    coverImageUrl = images.getString("m_image");
                                }
                                if (!resultObject.isNull("cover_content_id")) {
                                    coverContentId = resultObject.getString("cover_content_id");
                                }

                                // The use case receives the loaded title, cover id and URL before
                                // the view is filled, so both start from the same values.
                                collectionEditUseCase.updateCollectionData(title, coverContentId, coverImageUrl);
                                view.initEditCollectionDetail(new CollectionDetailData(title, coverContentId, coverImageUrl));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.onErrorLoadEditCollectionDetail();
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        if (view == null) {
                            return;
                        }
                        view.onErrorLoadEditCollectionDetail();
                    }

                });
    }

    @Override
    public void unsubscribe() {
        view = null;
        client = null;
        collectionEditUseCase = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. The extra must hold a CoverImageData, and
        // its content id goes to the use case for every content type.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            CoverImageData coverImageData = (CoverImageData) Util.castObject(data.getSerializableExtra("selected_cover_image_data"));
            collectionEditUseCase.updateCoverContentId(coverImageData.collectionContentId);

            // content type 1 is an item
            if (coverImageData.contentType == 1) {
                Item item = (Item) coverImageData.collectionItem;
                // The cover URL is built from the item id with the "_l.jpg" suffix. For other
                // content types the id still changes, but the view's cover image is not refreshed.
                String coverImageUrl = Util.getItemImageUrl(item.getItemId(), "_l.jpg");
                view.onUpdateCoverImage(coverImageUrl);
            }
        }
    }

    public void updateTitle(@NonNull String title) {
        collectionEditUseCase.updateTitle(title);
    }

    /**
     * Masks the screen and sends the use case's edited data. On success the view gets the edited
     * data from the use case, not from the response body. On an HTTP error the server's message is
     * shown when it can be read, and the generic error otherwise.
     */
    public void updateCollection() {
        view.showLoadingMask();

        collectionEditUseCase.updateCollection().enqueue(new Callback<JSONObject>() {

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (view == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    view.hideLoadingMask();
                    try {
                        // Any JSONException, whether from parsing the body or from a missing
                        // message key, falls back to the message-less error callback.
                        JSONObject error = client.parseError(response);
                        view.onErrorUpdateCollectionDetail(error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.onErrorUpdateCollectionDetail();
                    }
                    return;
                }
                CollectionDetailData collectionDetailData = collectionEditUseCase.getEditedCollectionData();
                view.onUpdateCollectionDetail(collectionDetailData);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.hideLoadingMask();
                view.onErrorUpdateCollectionDetail();
            }

        });
    }

    /**
     * Follows the same pattern as updateCollection. A successful response calls only
     * onDeleteCollection, and errors show the server message when it can be read.
     */
    public void deleteCollection() {
        view.showLoadingMask();

        collectionEditUseCase.deleteCollection().enqueue(new Callback<JSONObject>() {

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (view == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    view.hideLoadingMask();
                    try {
                        JSONObject error = client.parseError(response);
                        view.onErrorDeleteCollection(error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.onErrorDeleteCollection();
                    }
                    return;
                }
                view.onDeleteCollection();
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.hideLoadingMask();
                view.onErrorDeleteCollection();
            }

        });
    }

    /**
     * The answer comes entirely from the use case, which holds the loaded values and every edit
     * applied through this presenter.
     */
    public boolean isChangeCollectionData() {
        return collectionEditUseCase.isChangeCollectionData();
    }

}
