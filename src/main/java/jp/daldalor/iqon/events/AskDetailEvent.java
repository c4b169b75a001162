/*
 * Collects EventContainer entries, each pairing an AskDetailEventType with optional extra text.
 * Senders append entries with addEvent and receivers read them all back through getEventList.
 */
package jp.daldalor.iqon.events;

import java.util.ArrayList;

import jp.daldalor.iqon.enums.AskDetailEventType;

/**
 * お問い合わせ 内容・ファイル添付 選択ダイアログ内イベント
 */
public class AskDetailEvent
{
    /**
     * Created empty with the object and never replaced, so getEventList never returns null;
     * entries keep insertion order and duplicates are allowed.
     */
    private ArrayList<EventContainer> eventList = new ArrayList<>();

    /**
     * Returns the list itself, so changes a caller makes to it show up in this event.
     */
    public ArrayList<EventContainer> getEventList()
    {
        return eventList;
    }

    public void addEvent(EventContainer event)
    {
        eventList.add(event);
    }

    /**
     * Static, so a container can be created without an AskDetailEvent instance.
     */
    public static class EventContainer
    {
        private AskDetailEventType eventType;
        /**
         * Free-form text tied to the event type; null unless setExtraString is called.
         */
        private String extraString;
        public AskDetailEventType getEventType()
        {
            return eventType;
        }
        public void setEventType(AskDetailEventType eventType)
        {
            this.eventType = eventType;
        }

        public String getExtraString()
        {
            return extraString;
        }

        public void setExtraString(String extraString)
        {
            this.extraString = extraString;
        }
    }

}
