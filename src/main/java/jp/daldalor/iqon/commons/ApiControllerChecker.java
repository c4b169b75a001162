/*
 * Checks the response of an ApiRequest that has already been executed. If the response shows an
 * expired session, it refreshes the session key, puts the new cookie on the same request and runs
 * it once more with the recorded HTTP method. The retried response is not checked again.
 * Exceptions are printed and swallowed.
 */
package jp.daldalor.iqon.commons;

import android.util.Log;

import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONObject;

public class ApiControllerChecker {

    private ApiRequest apiRequest;
    private boolean isValidResponse;
    private String httpMethod;

    private UserSession userSession;

    public ApiControllerChecker(ApiRequest apiRequest, UserSession userSession) {
        this.apiRequest = apiRequest;
        this.userSession = userSession;
    }

    /**
     * Must be set before executeValidation for a POST or DELETE retry; a null value retries with
     * execute.
     */
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * レスポンスを検証し、無効ならSessionKeyを更新してリトライする
     */
    public void executeValidation() {
        try {
            checkIsValidateStatus();
            if (!isValidResponse) {
                userSession.refreshSessionKey();
                apiRequest.setCookie(userSession.getSessionCookie());
                retryRequest();
            }
            // The session cache is cleared whether or not a retry happened.
            userSession.cacheClear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIsValidateStatus() {
        try {
            Log.d("iQON_LOGIN_RESPONSE", String.valueOf(apiRequest.getRawResponse()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject response = apiRequest.getJSONResponse();
            if (!response.isNull("status")) {
                // Only status 401 counts as invalid; a missing or null status is valid. A response
                // that cannot be read is treated as invalid, which triggers the retry.
                isValidResponse = response.getInt("status") != 401;
            } else {
                isValidResponse = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isValidResponse = false;
        }
    }

    private void retryRequest() {
        if (httpMethod != null) {
            // A method other than these three is not retried.
            switch (httpMethod) {
                case "GET":
                    apiRequest.execute();
                    break;
                case "POST":
                    apiRequest.executePost();
                    break;
                case "DELETE":
                    apiRequest.executeDelete();
                    break;
            }
        } else {
            apiRequest.execute();
        }
    }

}
