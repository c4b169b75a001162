package jp.daldalor.iqon.events;

/**
 * コレクション変更ダイアログイベント
 */
public class CollectionUpdateEvent extends AbstractEvent
{
}
