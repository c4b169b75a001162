/*
 * Holds a collection's title with an optional cover content id and cover image URL; the fields are
 * public and mutable, and CollectionEditUseCase edits one instance in place.
 */
package jp.daldalor.iqon.models.collection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CollectionDetailData {
  public String title;
  public String coverContentId;
  public String coverImageUrl;

  public CollectionDetailData(@NonNull String title,
                              @Nullable String coverContentId,
                              @Nullable String coverImageUrl) {
    this.title = title;
    this.coverContentId = coverContentId;
    this.coverImageUrl = coverImageUrl;
  }
}
