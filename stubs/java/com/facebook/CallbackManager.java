// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to the callbacks registered with it.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
