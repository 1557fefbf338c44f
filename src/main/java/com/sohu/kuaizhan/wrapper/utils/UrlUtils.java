/*
 * Sorts WebView URLs by comparing them with the site's home URL, so callers can tell apart club
 * pages, the club API, shop commodity pages, login callbacks, logout, the user centre, the home
 * page and video links. Each check builds its prefixes from sHomeUrl, read from KZApplication once
 * when the class is initialized, and isLogin also uses the site ID read then. A static block
 * collects the home URL and the navigation menu targets into mHomeUrlList, which isMainUrl matches
 * against. isClub also stores forum page URLs in KZApplication.mClubUrl.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.Constants;
import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviDataDetail;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

/**
 * URL 判断工具类
 */
public class UrlUtils {
    // 主页 Url
    private static String sHomeUrl = KZApplication.getInstance().mHomeUrl;
    /**
     * Holds the home URL as it is, plus each nav menu jumpUrl with its trailing backslashes and
     * then slashes removed.
     */
    private static List<String> mHomeUrlList = new ArrayList<>();
    /**
     * Despite their names, these two are literal strings used with startsWith and endsWith, not
     * regular expressions.
     */
    private static String mStartRegex = KZApplication.getInstance().mHomeUrl + "/auth/api/authorization?auth_token=";
    private static String mEndRegex = "site_id=" + KZApplication.getInstance().mSiteId;

    static {
        mHomeUrlList.add(sHomeUrl);
        // The menu entry for the user centre (sHomeUrl + /auth/me) is skipped, so that page is not
        // treated as a main page.
        NaviDataDetail navDataDetail = ConfigManager.getInstance().mNavInfo.data.navaDataDetail;
        if (navDataDetail != null) {
            List<MenuItem> menuItemList = navDataDetail.menuItemList;
            if (menuItemList != null && !menuItemList.isEmpty()) {
                for (MenuItem item : menuItemList) {
                    if (!item.jumpUrl.equals(sHomeUrl + "/auth/me")) {
                        String url = item.jumpUrl;
                        mHomeUrlList.add(StringUtils.handleUrl(url));
                    }
                }
            }
        }
    }

    /**
     * 判断是否为微社区网页请求
     * <p/>
     * 根据是否包含以下部分来判断：
     * <p/>
     * - /club/forum
     * <p/>
     * - /club/apiv1/forums
     * <p/>
     * - /clubv2/forums
     *
     * @param url 被判断的 URL
     * @return boolean 是否为微社区网页请求
     */
    public static boolean isClub(String url) {
        boolean isClub = false;
        if (!TextUtils.isEmpty(url)) {
            // The two old-club markers match anywhere in the URL, whatever the host.
            boolean isForum = url.contains("/club/forum");
            boolean isForumApi = url.contains("/club/apiv1/forums");
            if (isForum || isForumApi) {
                isClub = true;
            } else {
                String startUrl = sHomeUrl + "/clubv2";
                if (url.startsWith(startUrl)) {
                    //保存社区的url， 以便跳转到最新帖子
                    int index = url.lastIndexOf("/");
                    String parentPath = url.substring(0, index);
                    if (parentPath.equals(sHomeUrl + "/clubv2/forums")) {
                        KZApplication.getInstance().mClubUrl = url;
                    }
                }
                isClub = url.contains("/clubv2/forums");
            }
        }
        return isClub;
    }

    /**
     * 判断是否为老微社区
     *
     * @param url 被判断的 URL
     * @return boolean 是否为老微社区
     */
    public static boolean isClubV1(String url) {
        String startUrl = sHomeUrl + "/club/forum";
        return url.startsWith(startUrl);
    }

    /**
     * 判断是否为微社区 API 网址请求
     *
     * @param url 被判断的 URL
     * @return boolean 是否为微社区 API 网址请求
     */
    public static boolean isClubApi(String url) {
        String startUrl = sHomeUrl + "/club/apiv1";
        return url.startsWith(startUrl);
    }

    /**
     * 判断是否为网页主页
     *
     * @param url 被判断的 URL
     * @return boolean 是否为网页主页
     */
    public static boolean isMainUrl(String url) {
        // Only the input is normalized before the comparison, so an input of H/ matches an entry
        // of H.
        String homeUrl = StringUtils.handleUrl(url);
        boolean isMain = false;
        for (String menu : mHomeUrlList) {
            if (menu.equals(homeUrl)) {
                isMain = true;
                break;
            }
        }
        return isMain;
    }

    /**
     * 判断是否为登出请求
     *
     * @param url 被判断的 URL
     * @return boolean 是否为登出请求
     */
    public static boolean isLogout(String url) {
        String startUrl = sHomeUrl + "/auth/api/logout";
        return url.startsWith(startUrl);
    }

    /**
     * 判断是否为微社区页面
     *
     * @param url 被判断的 URL
     * @return boolean 是否为微社区页面
     */
    public static boolean isClubHtml(String url) {
        // url must contain a slash. The part before the last slash must be exactly one of three
        // club directories, so H/clubv2/topics/9 is true but H/clubv2/topics/9/x is not.
        int index = url.lastIndexOf("/");
        String parentPath = url.substring(0, index);
        if (parentPath.equals(sHomeUrl + "/clubv2/forums") || parentPath.equals(sHomeUrl + "/clubv2/topics") ||
                parentPath.equals(sHomeUrl + "/clubv2/users")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为商城的页面
     * @param url 被判断的 URL
     * @return boolean 是否为商城页面
     */

    public static boolean isCommodityHtml(String url){
        int index = url.lastIndexOf("/");
        String parentPath = url.substring(0, index);
        // Both strings are logged at error level on every call.
        LogUtils.e("sub\t"+parentPath);
        LogUtils.e(sHomeUrl + "/shop/commodity");
        if (parentPath.equals(sHomeUrl + "/shop/commodity")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为视频 URL（搜狐视频、土豆视频、优酷、腾讯视频）
     *
     * @param url 被判断的 URL
     * @return int 视频 URL 类型
     */
    public static int getVideoType(String url) {
        int videoType = -1;
        if (!TextUtils.isEmpty(url)) {
            // The checks run in order and the first match wins; a QQ link counts only with a vid=
            // parameter, and -1 means empty input or no match.
            if (url.contains("tv.sohu.com")) {
                videoType = Constants.TYPE_SOHU;
            } else if (url.contains("www.tudou.com")) {
                videoType = Constants.TYPE_TUDOU;
            } else if (url.contains("v.youku.com")) {
                videoType = Constants.TYPE_YOUKU;
            } else if (url.contains("v.qq.com") && url.contains("vid=")) {
                videoType = Constants.TYPE_QQ;
            }
        }
        return videoType;
    }

    /**
     * 判断是否为用户中心页面
     * @param url 被判断的 URL
     * @return 是否为用户中心页面
     */
    public static boolean isPersonnalCentre(String url) {
            // Exact equality, with no trailing-slash normalization.
            return url.equals(sHomeUrl + "/auth/me");
    }

    /**
     * 判断是否为登录回调页面
     * @param url 被判断的 URL
     * @return 是否为登录回调页面
     */
    public static boolean isLogin(String url) {
            // True when url begins with H/auth/api/authorization?auth_token= and ends with
            // site_id= followed by this app's site ID.
            return url.startsWith(mStartRegex) && url.endsWith(mEndRegex);
    }

    /**
     * 判断是否为主页
     * @param url 被判断的 URL
     * @return 是否为主页
     */
    public static boolean isHomeUrl(String url) {
        // url must be non-empty, since handleUrl returns null for empty input; the comparison is
        // with sHomeUrl only, not with the menu list that isMainUrl uses.
        String homeUrl = StringUtils.handleUrl(url);
        return homeUrl.equals(sHomeUrl);
    }
}
