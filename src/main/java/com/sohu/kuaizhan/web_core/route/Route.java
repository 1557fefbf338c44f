package com.sohu.kuaizhan.web_core.route;

import java.io.InputStream;

/**
 * 路由表 assets/route/routes.json 的一项：remoteUrl 的请求由 assets 中的 localAssets 应答
 */
public class Route {
    public String remoteUrl;
    public String localAssets;
    public String contentType;
    public String encoding;
    // RouteManager.getRoute 命中时打开
    public transient InputStream inputStream;
}
