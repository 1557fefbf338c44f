package com.sohu.kuaizhan.wrapper.utils;

import android.text.TextUtils;

public class StringUtils {

    /***
     * 处理URL  去除URL后面的\ ，/
     * eg:http://site.example/\
     * to: http://site.example
     * @param url 待处理的 URL
     * @return 处理后的 URL，url 为空时返回 null
     */
    public static String handleUrl(String url) {
        String temp = null;
        if (!TextUtils.isEmpty(url)) {
            temp = url;
            while (temp.endsWith("\\")) {
                temp = temp.substring(0, temp.length() - 1);
            }
            while (temp.endsWith("/")) {
                temp = temp.substring(0, temp.length() - 1);
            }
        }
        return temp;
    }

    /**
     * 将https转化为http
     *
     * @param originUrl 原始 URL
     * @return 转化后的 URL
     */
    public static String transformHttpsToHttp(String originUrl) {
        String httpUrl = originUrl.replaceFirst("^https", "http");
        return httpUrl;
    }
}
