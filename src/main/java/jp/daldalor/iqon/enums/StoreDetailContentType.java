/*
 * Lists the sections of a store detail view, each with a string resource for its label and a
 * drawable resource for its icon, or -1 where it has none. Only INSTAGRAM, TWITTER and FACEBOOK
 * have icons.
 */
package jp.daldalor.iqon.enums;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import jp.daldalor.iqon.R;

public enum StoreDetailContentType {

    SNAP(R.string.store_detail_label_snap, -1),
    NEWS(R.string.store_detail_label_news, -1),
    INSTAGRAM(R.string.instagram, R.drawable.ic_instagram),
    TWITTER(R.string.twitter, R.drawable.ic_twitter_vector),
    FACEBOOK(R.string.facebook, R.drawable.ic_facebook_vector),
    SAME_SPOT_STORE(R.string.store_detail_label_neighborhood_store, -1),
    SIMILAR_STORE(R.string.store_detail_label_similar_store, -1);

    private final int labelStringResourceId;
    // minus if you don't need icon
    private final int labelIconImageResourceId;

    StoreDetailContentType(int labelStringResourceId, int labelIconImageResourceId) {
        this.labelStringResourceId = labelStringResourceId;
        this.labelIconImageResourceId = labelIconImageResourceId;
    }

    @StringRes
    public int getLabelStringResourceId() {
        return labelStringResourceId;
    }

    @DrawableRes
    public int getLabelIconImageResourceId() {
        return labelIconImageResourceId;
    }
}
