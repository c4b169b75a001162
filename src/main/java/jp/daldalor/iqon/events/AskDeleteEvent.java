/*
 * Event that carries one AskDetailEventType value, set by the sender and read back through the
 * getter.
 */
package jp.daldalor.iqon.events;

import jp.daldalor.iqon.enums.AskDetailEventType;

/**
 * お問い合わせ 内容・ファイル添付 選択ダイアログダイアログイベント
 */
public class AskDeleteEvent extends AbstractEvent
{
    /**
     * Null until setEventType is called.
     */
    private AskDetailEventType eventType;

    public AskDetailEventType getEventType()
    {
        return eventType;
    }

    public void setEventType(AskDetailEventType eventType)
    {
        this.eventType = eventType;
    }
}
