// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook;

/**
 * Hears how a sign-in or share ended.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
