package jp.daldalor.iqon.events;

/**
 * コレクションリスト 表示用データ更新イベント
 */
public class RefreshCollectionListEvent extends AbstractEvent
{
}
