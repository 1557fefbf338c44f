package com.sohu.kuaizhan.web_core.cache;

import java.io.InputStream;

/**
 * CacheManager 找到的一条缓存：静态资源有 response 和 body，html 页面有内容和内容的 hash
 */
public class CacheEntry {
    public KResponse response;
    public InputStream inputStream;
    public String hashValue;

    /**
     * 内容文件能打开，且静态资源的响应信息完整时有效
     */
    public boolean isValid() {
        return inputStream != null && (hashValue != null || response != null);
    }
}
