package jp.daldalor.iqon.events;

/**
 * コレクション作成ダイアログイベント
 */
public class CollectionCreateEvent extends AbstractEvent
{
}
