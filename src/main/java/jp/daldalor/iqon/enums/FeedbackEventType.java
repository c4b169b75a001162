/*
 * Maps each feedback event kind to its integer event number, stored in eventNumber and returned by
 * getEventNumber.
 */
package jp.daldalor.iqon.enums;

public enum FeedbackEventType {
    // お知らせ
    ANNOUNCE(1),
    //誰かがあなたの投稿にコメント
    USER_SET_COMMENT(4),
    //誰かがあなたの投稿にいいね
    USER_SET_LIKE(11),
    //商品のSALEのお知らせ
    ITEM_DISCOUNT(15),
    //お気に入りした商品のストック数のお知らせ
    ITEM_SMALL_STOCK(21),
    //フォロー中ブランドに新商品
    LIKE_BRAND_ITEM(22),
    //プレゼントに当選
    USER_WIN_PRIZE(32),
    //新規セット投稿
    USER_PUBLISHED_ARTICLE(33),
    //フォローしたとき
    USER_FOLLOW(34),
    //QAで「あとで見る」を受け取ったとき
    ASK_LIKE(35),
    //QAで回答に「お気に入り」を受け取ったとき
    ASK_ANSWER_FAVORITE(36),
    //QAで回答を受け取ったとき
    ASK_ADD_ANSWER(37),
    //QAで「スターを付ける」を受け取ったとき
    ASK_PUT_STAR(38),
    ASK_CHECK_STAR(39),
    //ストアのお知らせ
    STORE_UPDATE(40);

    /**
     * The numbers skip values, so they differ from ordinal(): USER_SET_COMMENT has ordinal 1 but
     * event number 4, so a lookup by number must compare getEventNumber and never index values().
     */
    private final int eventNumber;

    FeedbackEventType(int number) {
        this.eventNumber = number;
    }

    public int getEventNumber() {
        return eventNumber;
    }
}
