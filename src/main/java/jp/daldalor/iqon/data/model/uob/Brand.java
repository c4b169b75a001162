/*
 * Holds one brand's id, display name and reading, plus two flags that the constructor leaves
 * false.
 */
package jp.daldalor.iqon.data.model.uob;

import android.support.annotation.NonNull;

public class Brand {
    public String brandId;
    public String brandName;
    public String brandNameRuby;

    /**
     * Neither flag is set by the constructor, so both start as false.
     */
    public boolean isLike;
    public boolean sendLikeFlag;

    public Brand(@NonNull String brandId, @NonNull String brandName, @NonNull String brandNameRuby) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.brandNameRuby = brandNameRuby;
    }
}
