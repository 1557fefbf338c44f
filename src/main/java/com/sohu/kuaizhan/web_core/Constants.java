/*
 * Lists the file extensions of static resources the web container keeps in its cache.
 */
package com.sohu.kuaizhan.web_core;

import java.util.Arrays;
import java.util.List;

public class Constants {
    /**
     * 缓存的静态资源后缀
     */
    public static final List<String> CACHE_FILE_EXTENSION = Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "ttf");
}
