/*
 * Keeps a most-recent-first history of search condition strings, stored as one tab-joined value
 * under a fixed key. getConditionsList and addFirst reload the list from storage before acting, so
 * the in-memory list is only a working copy, and each change is written back.
 */
package jp.daldalor.iqon.libs;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ItemSearchConditionsHelper {

    public interface SaveSearchConditionsListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * 履歴最大保存件数
     */
    private static final int CONDITIONS_MAX_SIZE = 25;

    /**
     * Entries must not contain a tab, or they come back split into separate entries after a
     * reload.
     */
    private LinkedList<String> conditionsList = new LinkedList<>();
    private SharedPreferencesDataManager sharedPreferencesDataManager;

    private static final String KEY_ITEM_SEARCH_CONDITIONS = "key_item_search_conditions";
    private static final String DELIMITER_SYMBOL = "\t";

    private SaveSearchConditionsListener listener;

    public ItemSearchConditionsHelper(Context context) {
        sharedPreferencesDataManager = new SharedPreferencesDataManager(context, "_conditions");
    }

    public void setOnSaveSearchConditionsListener(SaveSearchConditionsListener listener) {
        this.listener = listener;
    }

    private void fetchHistory() {
        conditionsList.clear();
        String conditions = sharedPreferencesDataManager.fetchData(KEY_ITEM_SEARCH_CONDITIONS);

        if (conditions != null) {
            List<String> conditionsArray = Arrays.asList(conditions.split(DELIMITER_SYMBOL));
            conditionsList.addAll(conditionsArray);
        }
    }

    /**
     * Returns a clone, so callers can change it without touching the working list.
     */
    public LinkedList<String> getConditionsList() {
        fetchHistory();
        return Util.castObject(conditionsList.clone());
    }

    private void saveDiscCache() {

        // An empty history removes the key instead of storing an empty joined value.
        if (conditionsList.size() == 0) {
            sharedPreferencesDataManager.deleteData(KEY_ITEM_SEARCH_CONDITIONS);
        } else {
            String conditions = Util.joinString(conditionsList, DELIMITER_SYMBOL);

            if (conditions != null) {
                sharedPreferencesDataManager.saveData(KEY_ITEM_SEARCH_CONDITIONS, conditions);
            }
        }
    }

    public void addFirst(String condition) {
        fetchHistory();
        // Once 25 entries are stored, nothing is added or reordered, even if the condition is
        // already present; only onFailure is reported.
        if (conditionsList.size() >= CONDITIONS_MAX_SIZE) {
            if (listener != null) {
                listener.onFailure();
            }
        } else {
            // Removing first moves a repeated condition to the front instead of storing it twice,
            // e.g. [b, a] plus a becomes [a, b].
            conditionsList.remove(condition);
            conditionsList.addFirst(condition);

            saveDiscCache();

            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * Replaces the whole history without reloading, without the 25-entry limit and without
     * notifying the listener.
     */
    public void addAll(LinkedList<String> conditions) {
        conditionsList.clear();
        conditionsList.addAll(conditions);
        saveDiscCache();
    }
}
