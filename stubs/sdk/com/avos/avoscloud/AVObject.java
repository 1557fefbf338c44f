package com.avos.avoscloud;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for LeanCloud's analytics object (the SDK is not served). There is no analytics service here:
 * a saved object is logged (tag "AVObject"), not sent.
 */
public class AVObject {

    private final String mClassName;
    private final Map<String, Object> mFields = new LinkedHashMap<>();

    public AVObject(String className) {
        mClassName = className;
    }

    public void put(String key, Object value) {
        mFields.put(key, value);
    }

    public void saveInBackground() {
        Log.i("AVObject", mClassName + " " + mFields);
    }
}
