/*
 * Checks the read marks kept by FeedbackRepositoryImpl: asking about a notification does not mark
 * it read, marks stay per id and event type, trimming one tab leaves the other tab's entries
 * alone, and dropDB removes everything.
 */
package jp.daldalor.iqon.data.repository;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.daldalor.iqon.enums.FeedbackEventType;
import jp.daldalor.iqon.enums.FeedbackTabs;
import jp.daldalor.iqon.models.repository.FeedbackRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification lists' read marks, kept in Realm as IQonApplication configures it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRepositoryImplTest {

    @Test
    public void keepsReadMarksTrimsTheOldestOfATabAndDropsAll() {
        FeedbackRepository repository = new FeedbackRepositoryImpl();
        // Dropping first means earlier tests' records cannot affect the checks.
        repository.dropDB();
        int like = FeedbackEventType.USER_SET_LIKE.getEventNumber();
        int discount = FeedbackEventType.ITEM_DISCOUNT.getEventNumber();

        assertFalse(repository.isAlreadyRead(1, like, 10));
        // Asking twice still answers false, so a query alone never marks a notification read.
        assertFalse(repository.isAlreadyRead(1, like, 10));
        repository.setAlreadyRead(1, like, 10);
        assertTrue(repository.isAlreadyRead(1, like, 10));
        // An item-tab notification that is marked read and must survive trimming of the user tab.
        repository.setAlreadyRead(500, discount, 0);

        // 101 user notifications: trimming the user tab drops only its oldest (id 1), not the item one.
        for (int id = 2; id <= 101; id++) {
            repository.isAlreadyRead(id, like, 100 + id);
        }
        // Marking id 2 read before trimming shows that a read mark survives the trim.
        repository.setAlreadyRead(2, like, 102);
        repository.adjustSaveNum(FeedbackTabs.USER);
        assertTrue(repository.isAlreadyRead(2, like, 102));
        assertTrue(repository.isAlreadyRead(500, discount, 0));
        assertFalse(repository.isAlreadyRead(1, like, 10));

        repository.dropDB();
        // After dropDB even the item-tab mark reads as unread.
        assertFalse(repository.isAlreadyRead(500, discount, 0));
    }
}
