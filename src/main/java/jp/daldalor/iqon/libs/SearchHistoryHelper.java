package jp.daldalor.iqon.libs;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.enums.KeywordSearchType;

/**
 * Search keywords of one KeywordSearchType, newest first, at most maxCount of them, kept as one
 * tab-joined string in preferences under the type's key.
 */
public class SearchHistoryHelper {

    private static final int DEFAULT_MAX_COUNT = 10;
    private static final String DELIMITER_SYMBOL = "\t";

    private SharedPreferencesDataManager sharedPreferencesDataManager;
    private String key;
    private int maxCount;

    public SearchHistoryHelper(Context context, KeywordSearchType type) {
        this(context, type, DEFAULT_MAX_COUNT);
    }

    public SearchHistoryHelper(Context context, KeywordSearchType type, int maxCount) {
        this.sharedPreferencesDataManager = new SharedPreferencesDataManager(context, "_histories");
        this.key = type.getSharedPreferencesKey();
        this.maxCount = maxCount;
    }

    public List<String> getHistoryList() {
        String histories = sharedPreferencesDataManager.fetchData(key);
        if (histories == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(histories.split(DELIMITER_SYMBOL)));
    }

    /**
     * Moves keyword to the front, or adds it there; the oldest ones beyond maxCount are dropped.
     */
    public void addKeyword(String keyword) {
        List<String> histories = getHistoryList();
        histories.remove(keyword);
        histories.add(0, keyword);
        while (histories.size() > maxCount) {
            histories.remove(histories.size() - 1);
        }
        sharedPreferencesDataManager.saveData(key, TextUtils.join(DELIMITER_SYMBOL, histories));
    }

    public void deleteAllHistories() {
        sharedPreferencesDataManager.deleteData(key);
    }
}
