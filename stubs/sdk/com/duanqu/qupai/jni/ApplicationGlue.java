package com.duanqu.qupai.jni;

import android.content.Context;

/** Stand-in for the streaming SDK's native media glue (the SDK is not served; not the SDK's code). */
public class ApplicationGlue {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
