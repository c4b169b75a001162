package jp.daldalor.iqon.events;

/**
 * コレクション アイテム削除ダイアログイベント
 */
public class CollectionDeleteItemEvent extends AbstractEvent
{
}
