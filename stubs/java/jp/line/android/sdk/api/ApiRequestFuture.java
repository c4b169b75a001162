// Stand-in for the LINE SDK 3.x (jp.line.android.sdk): a sign-in service that can't run here.
package jp.line.android.sdk.api;

/**
 * The outcome of an API request: SUCCESS with its response object, or FAILED.
 */
public class ApiRequestFuture<T> {

    public enum Status {
        SUCCESS, FAILED
    }

    private final Status status;
    private final T responseObject;

    ApiRequestFuture(final T responseObject) {
        this.status = responseObject != null ? Status.SUCCESS : Status.FAILED;
        this.responseObject = responseObject;
    }

    public Status getStatus() {
        return this.status;
    }

    public T getResponseObject() {
        return this.responseObject;
    }
}
