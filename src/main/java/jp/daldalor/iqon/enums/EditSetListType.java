/*
 * Maps the draft and published set lists to the string resource shown when that list holds no
 * sets.
 */
package jp.daldalor.iqon.enums;

import android.support.annotation.StringRes;

import jp.daldalor.iqon.R;

public enum EditSetListType {
    DRAFT(R.string.no_sets_draft), PUBLISH(R.string.no_sets_published);

    private final int emptyMessage;

    EditSetListType(int emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    @StringRes
    public int getEmptyMessage() {
        return emptyMessage;
    }
}
