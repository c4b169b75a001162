/*
 * Contract for recording and querying the read state of feedback messages by tab, type and message
 * id, plus storage resets.
 */
package jp.daldalor.iqon.models.repository;

import jp.daldalor.iqon.enums.FeedbackTabs;

public interface FeedbackRepository {

    void adjustSaveNum(FeedbackTabs feedbackTabs);
    void setAlreadyRead(int currentTabs, int currentType, long messageId);
    boolean isAlreadyRead(int currentTabs, int currentType, long messageId);
    void clear();
    void dropDB();

}
