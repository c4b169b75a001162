/*
 * Stores per-feedback read flags in the default Realm and trims old records. isAlreadyRead inserts
 * an unread record the first time an id is seen, and setAlreadyRead either flips that flag or
 * creates an already-read record. adjustSaveNum keeps the newest 100 records of one tab, while
 * clear and dropDB wipe the records or the whole database file. Each method opens its own Realm
 * instance and closes it before returning, and every method returns early without touching Realm
 * when blockRealmAccess is set.
 */
package jp.daldalor.iqon.data.repository;

import com.crashlytics.android.Crashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import jp.daldalor.iqon.data.db.realm.model.FeedbackModel;
import jp.daldalor.iqon.enums.FeedbackEventType;
import jp.daldalor.iqon.enums.FeedbackTabs;
import jp.daldalor.iqon.models.repository.FeedbackRepository;

public class FeedbackRepositoryImpl implements FeedbackRepository {

    /**
     * Package-private and false by default; when true, every method returns early and
     * isAlreadyRead reports true.
     */
    boolean blockRealmAccess = false;

    /**
     * フィードバック情報が既読か否かの判定
     */
    @Override
    public boolean isAlreadyRead(int feedbackId, int eventType, long updateTime) {
        if (blockRealmAccess) {
            return true;
        }

        // The outer try catches a failure to open Realm itself, which is also answered with true.
        try {

            Realm realm = Realm.getDefaultInstance();
            try {
                final FeedbackModel feedback = realm.where(FeedbackModel.class)
                        .equalTo("feedbackId", feedbackId)
                        .findFirst();

                if (feedback != null) {
                    return feedback.isRead();
                } else {
                    // An id seen for the first time is stored as unread, so a later setAlreadyRead
                    // finds it and only flips the flag.
                    final FeedbackModel feedbackModel = new FeedbackModel();
                    feedbackModel.setFeedbackId(feedbackId);
                    feedbackModel.setIsRead(false);
                    feedbackModel.setEventType(eventType);
                    feedbackModel.setUpdateTime(updateTime);
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealm(feedbackModel);
                        }
                    });
                    return false;
                }
            } catch (Error | Exception e) {
                Crashlytics.getInstance().core.logException(e);
                return true;
            } finally {
                realm.close();
            }
        } catch (Exception e) {
            return true;
        }

    }


    /**
     * すでにレコードがあるなら更新、ないならtrueで新規作成
     */
    @Override
    public void setAlreadyRead(int feedbackId, int eventType, long updateTime) {
        if (blockRealmAccess) {
            return;
        }

        // Unlike isAlreadyRead, a failure to open Realm here is not caught and reaches the caller.
        Realm realm = Realm.getDefaultInstance();
        try {
            final FeedbackModel feedback = realm.where(FeedbackModel.class)
                    .equalTo("feedbackId", feedbackId)
                    .findFirst();

            if (feedback != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Only the flag changes; the eventType and updateTime passed in are
                        // ignored for an existing record.
                        feedback.setIsRead(true);
                    }
                });
            } else {
                final FeedbackModel feedbackModel = new FeedbackModel();
                feedbackModel.setFeedbackId(feedbackId);
                feedbackModel.setIsRead(true);
                feedbackModel.setEventType(eventType);
                feedbackModel.setUpdateTime(updateTime);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealm(feedbackModel);
                    }
                });
            }

        } catch (Error | Exception e) {
            Crashlytics.getInstance().core.logException(e);
        } finally {
            realm.close();
        }
    }

    /**
     * フィードバック情報を全削除
     */
    @Override
    public void clear() {
        if (blockRealmAccess) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        try {
            final RealmResults<FeedbackModel> allObjects = realm.allObjects(FeedbackModel.class);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Clearing the results inside the transaction deletes every FeedbackModel
                    // record from the database.
                    allObjects.clear();
                }
            });
        } catch (Error | Exception e) {
            Crashlytics.getInstance().core.logException(e);
        } finally {
            realm.close();
        }
    }

    /**
     * データベースの初期化
     */
    @Override
    public void dropDB() {
        if (blockRealmAccess) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        try{
            RealmConfiguration realmConfiguration;
            // The configuration is read before closing, because Realm can only delete a file once
            // its instances are closed.
            realmConfiguration = realm.getConfiguration();
            realm.close();
            Realm.deleteRealm(realmConfiguration);
        } catch (Error | Exception e){
            realm.close();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * 古い情報はレコード削除
     *
     * @param tabType ユーザーの通知または公式の通知
     */
    @Override
    public void adjustSaveNum(FeedbackTabs tabType) {
        if (blockRealmAccess) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        try {
            RealmQuery<FeedbackModel> results = realm.where(FeedbackModel.class);
            // The USER tab takes every record whose type is none of the three item and brand
            // events, and the other tab takes only those three, so the two tabs never overlap.
            if (tabType == FeedbackTabs.USER) {
                results.notEqualTo("eventType", FeedbackEventType.ITEM_DISCOUNT.getEventNumber())
                        .notEqualTo("eventType", FeedbackEventType.ITEM_SMALL_STOCK.getEventNumber())
                        .notEqualTo("eventType", FeedbackEventType.LIKE_BRAND_ITEM.getEventNumber());
            } else {
                results.equalTo("eventType", FeedbackEventType.ITEM_DISCOUNT.getEventNumber())
                        .or()
                        .equalTo("eventType", FeedbackEventType.ITEM_SMALL_STOCK.getEventNumber())
                        .or()
                        .equalTo("eventType", FeedbackEventType.LIKE_BRAND_ITEM.getEventNumber());
            }
            final RealmResults<FeedbackModel> resultRealmResults = results.findAll();
            // Sorts ascending by updateTime, so index 0 always holds the oldest remaining record.
            resultRealmResults.sort("updateTime", true);
            int size = resultRealmResults.size();
            if (size > 100) {
                // Each pass removes the current oldest record in its own transaction; for example,
                // 130 matches give 30 passes and leave the newest 100.
                for (int i = 0; i < size - 100; i++) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            resultRealmResults.remove(0);
                        }
                    });
                }
            }
            // The size is counted before pruning, so more than 200 matches is reported through the
            // catch below after the trim has run, and the exception is not rethrown.
            if (size > 200) {
                throw new Exception("Realm DB Record Size Abnormality");
            }
        } catch (Error | Exception e) {
            Crashlytics.getInstance().core.logException(e);
        } finally {
            realm.close();
        }
    }
}
