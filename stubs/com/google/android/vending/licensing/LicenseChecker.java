/*
 * Stand-in for the licence verification library's LicenseChecker. The licence server cannot be
 * reached here, so every check is refused as NOT_LICENSED (561), delivered on the main thread
 * like an answer from the server.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    static final int NOT_LICENSED = 561;

    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * All three arguments are ignored; the library checks answers with the policy and key.
     */
    public LicenseChecker(Context context, StrictPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }
}
