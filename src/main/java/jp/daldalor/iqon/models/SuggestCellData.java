/*
 * Fetches tag suggestions for a search keyword and delivers them on the event bus.
 * updateSuggestList starts an AsyncTask whose doInBackground requests the tag-suggest path and
 * turns each result into a SuggestCellData holding a tag and its hit count. onPostExecute then
 * posts one UpdateSuggestListEvent: successful with the list, or failed with "response_error".
 * Nothing is returned to the caller; subscribers receive the result from the bus.
 */
package jp.daldalor.iqon.models;

import android.os.AsyncTask;

import java.util.ArrayList;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.events.UpdateSuggestListEvent;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestCellData {

    private String tag;

    private Integer hitCount;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setHitCount(Integer hitCount) {
        this.hitCount = hitCount;
    }

    public String getTag() {
        return tag;
    }

    public Integer getHitCount() {
        return hitCount;
    }


    public static void updateSuggestList(String keyword) {
        UpdateSuggestSearchResultTask task = new UpdateSuggestSearchResultTask(keyword);
        task.execute();
    }

    private static class UpdateSuggestSearchResultTask
            extends AsyncTask<Void, Void, ArrayList<SuggestCellData>> {

        private static final int LIMIT = 3;

        private String keyword;

        public UpdateSuggestSearchResultTask(String keyword) {
            super();
            this.keyword = keyword;
        }

        @Override
        protected ArrayList<SuggestCellData> doInBackground(Void... params) {

            try {
                ApiRequest apiRequest = new ApiRequest();
                apiRequest.setPath("/sets/tags_suggest/");
                // With a null keyword neither keyword nor limit is set, so the request is sent
                // with no parameters.
                if (keyword != null) {
                    apiRequest.setParam("keyword", keyword);
                    apiRequest.setParam("limit", LIMIT);
                }
                apiRequest.execute();

                JSONObject response = apiRequest.getJSONResponse();
                JSONObject info = response.getJSONObject("info");
                // A return_count of 0 yields null rather than an empty list, so a search with no
                // hits is reported as a failure event.
                if (info.getInt("return_count") == 0) return null;

                ArrayList<SuggestCellData> list = new ArrayList<>();
                JSONArray results = response.getJSONArray("results");
                // A missing count or tag in any result throws, and the catch returns null,
                // discarding the results already collected.
                for (int i = 0; i < results.length(); i++) {

                    JSONObject result = results.getJSONObject(i);
                    SuggestCellData cellData = new SuggestCellData();
                    cellData.setHitCount(result.getInt("count"));
                    cellData.setTag(result.getString("tag"));
                    list.add(cellData);
                }

                return list;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SuggestCellData> result) {

            try {
                UpdateSuggestListEvent updateSuggestListEvent = new UpdateSuggestListEvent();
                // A cancelled task and a null result (an error or zero hits) both produce the same
                // failure event, with no list attached.
                if (isCancelled() || result == null) {
                    updateSuggestListEvent.setMessage("response_error");
                    updateSuggestListEvent.setSuccess(false);

                } else {
                    updateSuggestListEvent.setMessage("success");
                    updateSuggestListEvent.setSuccess(true);
                    updateSuggestListEvent.setSuggestList(result);
                }

                BusHolder.get().post(updateSuggestListEvent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
