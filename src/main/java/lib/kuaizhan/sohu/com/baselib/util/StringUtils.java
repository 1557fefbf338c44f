/*
 * Trims trailing separators from a URL string, leaving its other characters unchanged.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.text.TextUtils;

public class StringUtils {
    /**
     * 输入： http://www.baidu.com/abc/////
     * 输出：http://www.baidu.com/abc
     *
     * <p>
     *
     * 输入：http://www.baidu.com
     * 输出：http://www.baidu.com
     */
    public static String handleUrl(String url) {
        // Null and empty input both give null, not an empty string.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // All slashes go before any backslash, so the order matters: "abc\/" becomes "abc", but
        // "abc/\" becomes "abc/". Input made only of slashes becomes "".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() -1);
        }

        while (url.endsWith("\\")) {
            url = url.substring(0, url.length() -1);
        }

        return url;
    }
}
