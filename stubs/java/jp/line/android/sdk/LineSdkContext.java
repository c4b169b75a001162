// Stand-in for the LINE SDK 3.x (jp.line.android.sdk): a sign-in service that can't run here.
package jp.line.android.sdk;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.login.LineAuthManager;

public class LineSdkContext {

    private final LineAuthManager authManager = new LineAuthManager();
    private final ApiClient apiClient = new ApiClient();

    LineSdkContext() {
    }

    public LineAuthManager getAuthManager() {
        return this.authManager;
    }

    public ApiClient getApiClient() {
        return this.apiClient;
    }
}
