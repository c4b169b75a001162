/*
 * Realm-persisted record of one feedback item's read state, keyed by its id, together with the
 * event type and update time that FeedbackRepositoryImpl uses to split records by tab and prune
 * the oldest ones.
 */
package jp.daldalor.iqon.data.db.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FeedbackModel extends RealmObject {

    /**
     * Primary key, so at most one record per feedback id exists; the repository looks records up
     * by this field before inserting.
     */
    @PrimaryKey
    private int feedbackId;

    private boolean isRead;

    /**
     * Compared in queries against FeedbackEventType event numbers to decide which tab a record
     * belongs to.
     */
    private int eventType;

    /**
     * Sort key for pruning: the records with the smallest values are removed first.
     */
    private long updateTime;

    public int getFeedbackId() {
        return feedbackId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setFeedbackId(int feedbackId) {
        this.feedbackId = feedbackId;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
