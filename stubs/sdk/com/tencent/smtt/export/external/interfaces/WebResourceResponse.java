package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;
import java.util.Map;

/**
 * Stand-in for the X5 browser SDK's WebResourceResponse (not served; not the SDK's code): the system's
 * response, so the web view adapter hands it on as it is.
 */
public class WebResourceResponse extends android.webkit.WebResourceResponse {

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }

    public WebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
                               Map<String, String> responseHeaders, InputStream data) {
        super(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
    }
}
