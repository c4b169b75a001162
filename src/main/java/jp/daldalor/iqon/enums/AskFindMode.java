/*
 * Pairs each ask list mode with a string resource id for its label; the id is stored at
 * construction and returned unchanged by getLabelId.
 */
package jp.daldalor.iqon.enums;

import android.support.annotation.StringRes;

import jp.daldalor.iqon.R;

public enum AskFindMode {
    USER_PUBLISH(R.string.publish_ask),
    USER_ANSWERED(R.string.answered_ask),
    USER_LIKE(R.string.favorite_ask),
    ITEM_USED(R.string.item_used_ask);

    private final int labelId;

    AskFindMode(int labelId) {
        this.labelId = labelId;
    }

    @StringRes
    public int getLabelId() {
        return labelId;
    }
}
