package lib.kuaizhan.sohu.com.livemodule.live.common;

public class Constant {
    /** The site's streaming space and its address, from the site's live info. */
    public static String SPACE = "";
    public static String LIVE_URL = "";
}
