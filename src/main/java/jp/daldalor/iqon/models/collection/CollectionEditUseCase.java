/*
 * Tracks edits to one collection's title and cover against the values it started with, and turns
 * them into repository calls. updateCollectionData must run before the update methods or
 * isChangeCollectionData, since it creates both copies they read. userId and collectionId are
 * public and must be set before deleteCollection or updateCollection, which pass them straight to
 * the repository.
 */
package jp.daldalor.iqon.models.collection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.daldalor.iqon.models.repository.CollectionEditRepository;

import org.json.JSONObject;

import retrofit2.Call;

public class CollectionEditUseCase {
  private CollectionEditRepository repository;
  private CollectionDetailData currentCollectionData;
  private CollectionDetailData editedCollectionData;
  public String userId;
  public String collectionId;

  public CollectionEditUseCase(CollectionEditRepository repository) {
    this.repository = repository;
  }

  public void updateCollectionData(
      @NonNull String title,
      @Nullable String coverContentId,
      @Nullable String coverImageUrl) {
    // Two separate instances are built, so editing the second leaves the baseline untouched.
    currentCollectionData = new CollectionDetailData(title, coverContentId ,coverImageUrl);
    editedCollectionData = new CollectionDetailData(title, coverContentId, coverImageUrl);
  }

  public void updateTitle(@NonNull String editedTitle) {
    editedCollectionData.title = editedTitle;
  }

  public void updateCoverContentId(@NonNull String coverContentId) {
    editedCollectionData.coverContentId = coverContentId;
  }

  public CollectionDetailData getEditedCollectionData() {
    return editedCollectionData;
  }

  public Call<JSONObject> loadCollectionDetail(@NonNull String collectionId) {
    return repository.loadCollectionDetail(collectionId);
  }

  public Call<JSONObject> deleteCollection() {
    return this.repository.deleteCollection(collectionId);
  }

  public Call<JSONObject> updateCollection() {
    return this.repository.updateCollection(collectionId,
        userId,
        editedCollectionData.title,
        editedCollectionData.coverContentId);
  }

  /**
   * A cover id counts as a change only when it is non-null. With the same title and an edited
   * cover id of null the result is false, while a title changed from "A" to "B" gives true.
   */
  public boolean isChangeCollectionData() {
    return !editedCollectionData.title.equals(currentCollectionData.title) ||
        (editedCollectionData.coverContentId != null && !editedCollectionData.coverContentId.equals(currentCollectionData.coverContentId));
  }
}
