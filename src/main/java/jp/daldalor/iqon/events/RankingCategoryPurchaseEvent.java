package jp.daldalor.iqon.events;

/**
 * ランキングカテゴリ 注意書き 購入確認ダイアログイベント
 */
public class RankingCategoryPurchaseEvent extends AbstractEvent {
}
