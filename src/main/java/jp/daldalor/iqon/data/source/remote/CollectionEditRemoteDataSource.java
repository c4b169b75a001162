/*
 * Implements the collection edit requests by handing each one to a CollectionService built from
 * the injected client. No call is executed here.
 */
package jp.daldalor.iqon.data.source.remote;

import android.support.annotation.NonNull;

import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.data.source.interfaces.CollectionEditDataSource;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.json.JSONObject;

import retrofit2.Call;

public class CollectionEditRemoteDataSource implements CollectionEditDataSource {

    private CollectionService service;

    /**
     * The service is created once per instance from the client given, and all three methods use
     * it.
     */
    public CollectionEditRemoteDataSource(RetrofitApiClient client) {
        service = client.createService(CollectionService.class);
    }

    @Override
    public Call<JSONObject> loadCollectionDetail(@NonNull String collectionId) {
        // The Call comes back unexecuted; nothing is sent until the caller runs it.
        return service.collectionDetail(collectionId);
    }

    @Override
    public Call<JSONObject> updateCollection(@NonNull String collectionId, @NonNull String userId, @NonNull String title, @NonNull String coverContentId) {
        return service.updateCollection(collectionId, userId, title, coverContentId);
    }

    @Override
    public Call<JSONObject> deleteCollection(@NonNull String collectionId) {
        return service.deleteCollection(collectionId);
    }
}
