package jp.daldalor.iqon.events;

/**
 * コレクション選択IABポップアップイベント
 * コレクション登録数が上限のため追加できない時の警告ポップアップ
 */
public class CollectionSelectIabPopupEvent extends AbstractEvent
{
}
