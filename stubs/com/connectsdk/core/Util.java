// Stand-in for the Connect SDK (not the real library): only what this app uses.
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

public final class Util {
    private Util() {
    }

    // Posts the runnable to the main looper; safe to call from any thread.
    public static void runOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
