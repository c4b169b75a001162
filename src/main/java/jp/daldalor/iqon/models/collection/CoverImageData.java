/*
 * Serializable holder pairing a collection content id and an int content type with an optional
 * item of type T; serializing it succeeds only if that item is serializable or null.
 */
package jp.daldalor.iqon.models.collection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class CoverImageData<T> implements Serializable {
  public String collectionContentId;
  public int contentType;
  public T collectionItem;

  public CoverImageData(@NonNull String collectionContentId, int contentType, @Nullable T collectionItem) {
    this.collectionContentId = collectionContentId;
    this.contentType = contentType;
    this.collectionItem = collectionItem;
  }
}
