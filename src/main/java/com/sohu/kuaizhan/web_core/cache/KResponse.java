/*
 * A copy of an OkHttp response head that Gson can store. fromResponse flattens the headers into
 * two parallel lists and keeps the status, the timing and the TLS names. toResponse rebuilds a
 * bodyless Response from them for CacheStrategy. The body is stored apart, by CacheManager.
 */
package com.sohu.kuaizhan.web_core.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.CipherSuite;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * 缓存的响应信息（不含body），CacheManager 以 json 保存
 */
public class KResponse {
    /**
     * Holds type/subtype only. For example, text/html; charset=utf-8 gives contentType text/html
     * and encoding UTF-8.
     */
    public String contentType;
    public String encoding;
    public int statusCode;
    public String reason;
    /**
     * The entries at the same index in headerList and valueList form one header. Repeated names,
     * such as two Set-Cookie, are kept in order.
     */
    public List<String> headerList = new ArrayList<>();
    public List<String> valueList = new ArrayList<>();
    /**
     * Restored on the rebuilt response so OkHttp's rules can compute the cached copy's age.
     */
    public long sentRequestAtMillis;
    public long receivedResponseAtMillis;
    // https 响应的握手信息，CacheStrategy 不使用没有握手的 https 缓存
    public String tlsVersion;
    /**
     * Set only together with tlsVersion.
     */
    public String cipherSuite;

    public static KResponse fromResponse(Response response, boolean https) {
        KResponse kResponse = new KResponse();
        // A missing or unparsable Content-Type leaves contentType and encoding null.
        String type = response.header("Content-Type");
        MediaType mediaType = type != null ? MediaType.parse(type) : null;
        if (mediaType != null) {
            kResponse.contentType = mediaType.type() + "/" + mediaType.subtype();
            if (mediaType.charset() != null) {
                kResponse.encoding = mediaType.charset().name();
            }
        }
        kResponse.statusCode = response.code();
        kResponse.reason = response.message();
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            kResponse.headerList.add(headers.name(i));
            kResponse.valueList.add(headers.value(i));
        }
        kResponse.sentRequestAtMillis = response.sentRequestAtMillis();
        kResponse.receivedResponseAtMillis = response.receivedResponseAtMillis();
        // The handshake is kept only when the caller marks the request as https and OkHttp
        // recorded one.
        if (https && response.handshake() != null) {
            kResponse.tlsVersion = response.handshake().tlsVersion().javaName();
            kResponse.cipherSuite = response.handshake().cipherSuite().javaName();
        }
        return kResponse;
    }

    /**
     * The protocol is not saved, so it is always rebuilt as HTTP/1.1. A null reason becomes an
     * empty message, because OkHttp's builder rejects a null message.
     */
    public static Response toResponse(KResponse kResponse, Request request) {
        Headers.Builder headers = new Headers.Builder();
        for (int i = 0; i < kResponse.headerList.size(); i++) {
            // Relies on valueList being at least as long as headerList.
            headers.add(kResponse.headerList.get(i), kResponse.valueList.get(i));
        }
        Response.Builder builder = new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(kResponse.statusCode)
                .message(kResponse.reason == null ? "" : kResponse.reason)
                .headers(headers.build())
                .sentRequestAtMillis(kResponse.sentRequestAtMillis)
                .receivedResponseAtMillis(kResponse.receivedResponseAtMillis);
        if (kResponse.tlsVersion != null) {
            // Certificates are not saved, so both lists are empty and only the TLS version and
            // cipher suite come back.
            builder.handshake(Handshake.get(TlsVersion.forJavaName(kResponse.tlsVersion),
                    CipherSuite.forJavaName(kResponse.cipherSuite),
                    Collections.<java.security.cert.Certificate>emptyList(),
                    Collections.<java.security.cert.Certificate>emptyList()));
        }
        return builder.build();
    }
}
