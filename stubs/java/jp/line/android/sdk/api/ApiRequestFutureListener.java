// Stand-in for the LINE SDK 3.x (jp.line.android.sdk): a sign-in service that can't run here.
package jp.line.android.sdk.api;

public interface ApiRequestFutureListener<T> {
    void requestComplete(ApiRequestFuture<T> future);
}
