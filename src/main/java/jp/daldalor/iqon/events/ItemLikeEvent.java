package jp.daldalor.iqon.events;

/**
 * アイテム LIKE/UNLIKEイベント
 */
public class ItemLikeEvent extends AbstractEvent
{
}
