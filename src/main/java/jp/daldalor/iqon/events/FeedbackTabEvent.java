/*
 * Carries which FeedbackTabs value was selected; the tab is null until setTab is called.
 */
package jp.daldalor.iqon.events;

import jp.daldalor.iqon.enums.FeedbackTabs;

/**
 * よくある質問画面のタブ選択イベント
 */
public class FeedbackTabEvent extends AbstractEvent
{
    private FeedbackTabs tab;

    public FeedbackTabs getTab()
    {
        return tab;
    }

    public void setTab(FeedbackTabs tab)
    {
        this.tab = tab;
    }
}
