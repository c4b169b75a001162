// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

/**
 * The callbacks registered per request code.
 */
public class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    public void registerCallback(final int requestCode, final Callback callback) {
        this.callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final Callback callback = this.callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
