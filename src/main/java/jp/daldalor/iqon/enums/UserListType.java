/*
 * Gives each user list type a string resource for its title and one for the message shown when no
 * users match, and several types reuse the same pair.
 */
package jp.daldalor.iqon.enums;

import android.support.annotation.StringRes;

import jp.daldalor.iqon.R;

public enum UserListType {

    FOLLOWER(R.string.user_list_title_follower, R.string.no_match_user),
    FOLLOWING(R.string.user_list_title_follow, R.string.no_match_user),
    SET_LIKE_USERS(R.string.user_list_title_liked, R.string.no_match_set_like_user),
    /**
     * SPECIFIC_USERS reuses the follower title, and HOT_USER and KEYWORD_SEARCH use the search
     * hint as their title, so editing a shared string changes every type that uses it.
     */
    SPECIFIC_USERS(R.string.user_list_title_follower, R.string.no_match_user),
    ASK_LIKE_USERS(R.string.user_list_title_liked, R.string.no_match_set_like_user),
    ASK_FAVORITE_USERS(R.string.user_list_title_favorite_answer, R.string.no_match_answer_like_user),
    HOT_USER(R.string.search_user_hint, R.string.no_match_user),
    KEYWORD_SEARCH(R.string.search_user_hint, R.string.no_match_user);

    private int titleId;
    private int alertMessageId;

    UserListType(@StringRes int titleId, @StringRes int alertMessageId) {
        this.titleId = titleId;
        this.alertMessageId = alertMessageId;
    }

    @StringRes
    public int getTitleId() {
        return titleId;
    }

@StringRes
    public int getAlertMessageId() {
        return alertMessageId;
    }
}
