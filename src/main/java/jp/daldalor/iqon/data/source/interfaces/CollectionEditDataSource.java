/*
 * Lists the collection loading, update and delete requests, each returned as a Retrofit Call, so
 * the caller decides when and how to run it.
 */
package jp.daldalor.iqon.data.source.interfaces;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import retrofit2.Call;

public interface CollectionEditDataSource {

    Call<JSONObject> loadCollectionDetail(@NonNull String collectionId);

    Call<JSONObject> updateCollection(@NonNull String collectionId, @NonNull String userId, @NonNull String title, @NonNull String coverContentId);

    Call<JSONObject> deleteCollection(@NonNull String collectionId);
}
