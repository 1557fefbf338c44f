package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The URL rules, for the sample site (home http://www.sample-site.example, site 6185302)
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    private static final String HOME = "http://www.sample-site.example";

    @Test
    public void clubRulesAndTheStoredClubUrl() {
        // Any host with a club path counts as club, while isClubV1 below also requires the sample
        // site's host.
        assertTrue(UrlUtils.isClub("http://other.example/club/forum/3"));
        assertTrue(UrlUtils.isClub(HOME + "/club/apiv1/forums/f1/topics"));
        assertTrue(UrlUtils.isClub(HOME + "/clubv2/forums/f1"));
        // isClub stores the matching v2 forum URL in mClubUrl, so this check must follow that
        // call.
        assertEquals(HOME + "/clubv2/forums/f1", KZApplication.getInstance().mClubUrl);
        assertFalse(UrlUtils.isClub(HOME + "/clubv2/topics/t1"));
        assertFalse(UrlUtils.isClub(null));
        assertTrue(UrlUtils.isClubV1(HOME + "/club/forum/3"));
        assertFalse(UrlUtils.isClubV1("http://other.example/club/forum/3"));
        assertTrue(UrlUtils.isClubApi(HOME + "/club/apiv1/me"));
        assertTrue(UrlUtils.isClubHtml(HOME + "/clubv2/users/u1"));
        assertFalse(UrlUtils.isClubHtml(HOME + "/clubv2/forums/f1/topics/t1"));
    }

    @Test
    public void mainSiteHomeAndAccountRules() {
        assertTrue(UrlUtils.isMainUrl(HOME + "/"));
        assertTrue(UrlUtils.isMainUrl(HOME + "/page/news/"));
        assertFalse(UrlUtils.isMainUrl(HOME + "/auth/me")); // the personal centre is no main page
        assertFalse(UrlUtils.isMainUrl(HOME + "/page/sale"));
        // A doubled trailing slash still counts as the home URL.
        assertTrue(UrlUtils.isHomeUrl(HOME + "//"));
        assertFalse(UrlUtils.isHomeUrl(HOME + "/page/news"));
        assertTrue(UrlUtils.isPersonnalCentre(HOME + "/auth/me"));
        assertTrue(UrlUtils.isLogin(HOME + "/auth/api/authorization?auth_token=abc&site_id=6185302"));
        // A login URL counts only when its site_id is the sample site's 6185302.
        assertFalse(UrlUtils.isLogin(HOME + "/auth/api/authorization?auth_token=abc&site_id=1"));
        assertTrue(UrlUtils.isLogout(HOME + "/auth/api/logout?next=/"));
        assertTrue(UrlUtils.isCommodityHtml(HOME + "/shop/commodity/42"));
        assertFalse(UrlUtils.isCommodityHtml(HOME + "/shop/cart/42"));
    }

    @Test
    public void videoTypesAndStringRules() {
        assertEquals(1, UrlUtils.getVideoType("http://tv.sohu.com/v/1.html"));
        assertEquals(2, UrlUtils.getVideoType("http://www.tudou.com/v/1"));
        assertEquals(3, UrlUtils.getVideoType("http://v.youku.com/v_show/1"));
        // A qq video link is recognised only with a vid parameter; without one, and for an empty
        // string, the result is -1.
        assertEquals(4, UrlUtils.getVideoType("http://v.qq.com/page?vid=1"));
        assertEquals(-1, UrlUtils.getVideoType("http://v.qq.com/page"));
        assertEquals(-1, UrlUtils.getVideoType(""));
        assertEquals(HOME, StringUtils.handleUrl(HOME + "/\\")); // its own example: "site/\\" gives "site"
        assertNull(StringUtils.handleUrl(""));
        assertEquals("http://a.example/x", StringUtils.transformHttpsToHttp("https://a.example/x"));
        // The base library's handleUrl strips a single trailing slash from the home URL.
        assertEquals(HOME, lib.kuaizhan.sohu.com.baselib.util.StringUtils.handleUrl(HOME + "/"));
    }
}
