/*
 * Thin repository that forwards loading, updating and deleting a collection to the data source
 * given at construction. It returns that source's Retrofit Call objects unchanged, so callers
 * choose when to enqueue or execute them and handle the JSON responses themselves.
 */
package jp.daldalor.iqon.models.repository;

import android.support.annotation.NonNull;

import jp.daldalor.iqon.data.source.interfaces.CollectionEditDataSource;

import org.json.JSONObject;

import retrofit2.Call;

public class CollectionEditRepository {

    private CollectionEditDataSource remoteDataSource;

    public CollectionEditRepository(CollectionEditDataSource remoteDataSource) {
        this.remoteDataSource = remoteDataSource;
    }

    public Call<JSONObject> loadCollectionDetail(@NonNull String collectionId) {
        return remoteDataSource.loadCollectionDetail(collectionId);
    }

    public Call<JSONObject> updateCollection(@NonNull String collectionId, @NonNull String userId,
                                             @NonNull String title, @NonNull String coverContentId) {
        return remoteDataSource.updateCollection(collectionId, userId, title, coverContentId);
    }

    public Call<JSONObject> deleteCollection(@NonNull String collectionId) {
        return remoteDataSource.deleteCollection(collectionId);
    }

}
