package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

/** Stand-in for the X5 browser SDK's WebResourceRequest (not served; not the SDK's code). */
public interface WebResourceRequest {

    Uri getUrl();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
