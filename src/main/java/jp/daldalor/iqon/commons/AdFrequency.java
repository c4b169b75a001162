/*
 * Decides which list positions get native ads, from an initial position and a frequency per ad
 * kind held in static fields. The defaults apply until loadFrequency's asynchronous response
 * overwrites them. A failed request, an unsuccessful response or an unreadable body sets every
 * value to zero. A zero in either value turns that kind off. The singleton holds no state of its
 * own, so all callers see the same static values.
 */
package jp.daldalor.iqon.commons;

import jp.daldalor.iqon.api.AdService;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdFrequency {
    private static AdFrequency instance;

    /**
     * The item values are only read by isEnableNativeAd here.
     */
    private static int itemInitFrequency = 12;
    private static int itemFrequency = 14;
    private static int feedbackInitFrequency = 7;
    private static int feedbackFrequency = 8;
    private static int gridInitPosition = 3;
    private static int gridFrequency = 7;
    private static int listInitPosition = 2;
    private static int listFrequency = 7;

    /**
     * Built once at class load and reused for every loadFrequency call.
     */
    private static final AdService SERVICE =
            new RetrofitApiClient.Builder().build().createService(AdService.class);

    private AdFrequency() {

    }

    public static AdFrequency getInstance() {
        if (instance == null) {
            instance = new AdFrequency();
        }
        return instance;
    }

    /**
     * True only when all eight values are nonzero, so a single zero from the server disables
     * native ads as a whole.
     */
    public boolean isEnableNativeAd() {
        return itemInitFrequency != 0 && itemFrequency != 0 &&
                feedbackInitFrequency != 0 && feedbackFrequency != 0 &&
                gridInitPosition != 0 && gridFrequency != 0 &&
                listInitPosition != 0 && listFrequency != 0;
    }

    private int getFeedbackFrequency() {
        return (feedbackFrequency + 1);
    }

    private int getFeedbackInitFrequency() {
        return (feedbackInitFrequency + 1);
    }

    /**
     * With the defaults 7 and 8, pos must be at least 8 and differ from 8 by a multiple of 9, so
     * positions 7, 16 and 25 match.
     */
    public boolean shouldShowFeedbackAd(int position) {
        if (feedbackInitFrequency == 0 || feedbackFrequency == 0) {
            return false;
        }
        int pos = position + 1;
        if (pos >= getFeedbackInitFrequency() && (pos - getFeedbackInitFrequency()) % getFeedbackFrequency() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Shifts the position by one more than shouldShowFeedbackAd does, so with the defaults it is
     * true at 6, 15 and 24, one slot before each feedback ad.
     */
    public boolean isPreLoadFeedbackAdPosition(int position) {
        if (feedbackInitFrequency == 0 || feedbackFrequency == 0) {
            return false;
        }
        int pos = position + 1;
        return shouldShowFeedbackAd(pos);
    }

    public boolean shouldShowGridAd(int position) {
        // Defaults 3 and 7 match positions 3, 10, 17. Java's remainder keeps its sign, so positions
        // before the initial one are excluded explicitly.
        return gridInitPosition != 0 && gridFrequency != 0 && position >= gridInitPosition
                && (position - gridInitPosition) % gridFrequency == 0;
    }

    /**
     * Equivalent to shouldShowGridAd(position - 1); with the defaults it matches 4, 11 and 18.
     */
    public boolean shouldShowGridAdUsedHeader(int position) {
        return gridInitPosition != 0 && gridFrequency != 0 && position - 1 >= gridInitPosition
                && (position - gridInitPosition - 1) % gridFrequency == 0;
    }

    /**
     * With the defaults 2 and 7 this matches positions 2, 9 and 16.
     */
    public boolean shouldShowListAd(int position) {
        return listInitPosition != 0 && listFrequency != 0 && position >= listInitPosition
                && (position - listInitPosition) % listFrequency == 0;
    }

    /**
     * Shifted by one row; with the defaults it matches 3, 10 and 17.
     */
    public boolean shouldShowListAdUsedHeader(int position) {
        return listInitPosition != 0 && listFrequency != 0 && position - 1 >= listInitPosition
                && (position - listInitPosition - 1) % listFrequency == 0;
    }

    /**
     * All-zero values make every shouldShow check and isEnableNativeAd return false.
     */
    private void setDisableAd() {
        itemFrequency = 0;
        itemInitFrequency = 0;
        feedbackFrequency = 0;
        feedbackInitFrequency = 0;
        gridInitPosition = 0;
        gridFrequency = 0;
        listInitPosition = 0;
        listFrequency = 0;
    }

    public void loadFrequency(String userId) {
        // Runs asynchronously; until the callback arrives, the defaults or the previously loaded
        // values stay in effect.
        SERVICE.loadFrequency(userId).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (!response.isSuccessful()) {
                    setDisableAd();
                    return;
                }
                try {
                    // Expects results[0].android.position to hold feedback, item, grid and list
                    // objects, each with initial_position and frequency.
                    JSONObject positionJSONObject = response.body().getJSONArray("results").getJSONObject(0)
                            .getJSONObject("android").getJSONObject("position");
                    JSONObject jsonObject = positionJSONObject.getJSONObject("feedback");
                    feedbackInitFrequency = jsonObject.getInt("initial_position");
                    feedbackFrequency = jsonObject.getInt("frequency");

                    jsonObject = positionJSONObject.getJSONObject("item");
                    itemInitFrequency = jsonObject.getInt("initial_position");
                    itemFrequency = jsonObject.getInt("frequency");

                    jsonObject = positionJSONObject.getJSONObject("grid");
                    gridInitPosition = jsonObject.getInt("initial_position");
                    gridFrequency = jsonObject.getInt("frequency");

                    jsonObject = positionJSONObject.getJSONObject("list");
                    listInitPosition = jsonObject.getInt("initial_position");
                    listFrequency = jsonObject.getInt("frequency");
                } catch (Exception e) {
                    e.printStackTrace();
                    setDisableAd();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                setDisableAd();
            }

        });
    }

}
