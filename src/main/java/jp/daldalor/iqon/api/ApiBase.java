/*
 * Base for API wrappers built on a shared ApiRequest. Subclasses set the parameters and the
 * method, then execute sends a POST, a DELETE or a default request, and getResults or getResult
 * read the parsed reply. A reply is expected to hold an info object with total and return_count,
 * plus a results array.
 */
package jp.daldalor.iqon.api;

import jp.daldalor.iqon.exceptions.NoMatchException;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiBase {

    protected String httpMethod;
    protected ApiRequest apiRequest = new ApiRequest();

    private int errorMessageResId;

    public void setMethod(String method) {
        this.httpMethod = method;
    }

    public void setErrorMessageResId(int errorMessageResId) {
        this.errorMessageResId = errorMessageResId;
    }

    public int getErrorMessageResId() {
        return this.errorMessageResId;
    }

    public void execute() {
        // A null method, or any value other than POST or DELETE (for example "GET" or "PUT"), goes
        // through apiRequest.execute().
        if(httpMethod != null) {
            switch (httpMethod) {
                case "POST":
                    apiRequest.executePost();
                    break;
                case "DELETE":
                    apiRequest.executeDelete();
                    break;
                default:
                    apiRequest.execute();
                    break;
            }
        } else {
            apiRequest.execute();
        }
    }

    public void setPage(int page) {
        // The page is sent as a string, while setLimit passes its int straight to the setParam
        // overload.
        apiRequest.setParam("page", String.valueOf(page));
    }

    public void setLimit(int limit) {
        apiRequest.setParam("limit", limit);
    }

    protected JSONArray getResults() throws NoMatchException {
        JSONArray results = null;
        try {
            // A status other than 200, or a total of 0, throws NoMatchException. A non-zero total
            // with a return_count of 0 returns null; for example, total 30 with return_count 0
            // happens when the requested page has no rows.
            if (apiRequest.getResponseCode() == 200) {
                JSONObject json = apiRequest.getJSONResponse();
                JSONObject info = json.getJSONObject("info");
                if (info.getInt("total") != 0) {
                    if (info.getInt("return_count") != 0) {
                        results = json.getJSONArray("results");
                    }
                } else {
                    throw new NoMatchException();
                }
            } else {
                throw new NoMatchException();
            }

        } catch (JSONException e) {
            // Malformed or missing JSON keys are printed, and the method returns null.
            e.printStackTrace();
        }

        return results;
    }

    protected JSONObject getResult() throws NoMatchException {
        JSONObject result = null;
        try {
            JSONArray results = getResults();
            // The catch also takes NoMatchException from getResults and the null results case, so
            // this method returns null instead of throwing.
            result = results.getJSONObject(0);
        } catch (Exception e) {
        }

        return result;
    }
}
