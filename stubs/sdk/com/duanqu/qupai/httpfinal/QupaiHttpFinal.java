package com.duanqu.qupai.httpfinal;

/** Stand-in for the streaming SDK's HTTP layer (the SDK is not served; not the SDK's code). */
public class QupaiHttpFinal {
    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();

    private boolean mInitialized;

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public void initOkHttpFinal() {
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }
}
