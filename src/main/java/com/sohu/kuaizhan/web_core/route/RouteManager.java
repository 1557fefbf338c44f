/*
 * Maps remote URLs to files bundled in the app's assets, so a web request can be answered from a
 * local file. The singleton's constructor starts a background thread that reads route/routes.json,
 * parses it with Gson into a list of Route and puts each entry into a synchronized map keyed by
 * remoteUrl. getRoute looks a URL up in that map and opens the matching asset on a fresh copy of
 * the entry. Loading is asynchronous, so until the thread has filled the map a listed URL still
 * returns null; init only forces construction so loading can start early.
 */
package com.sohu.kuaizhan.web_core.route;

import com.google.gson.reflect.TypeToken;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.util.AppContext;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

/**
 * 离线包路由表
 * @see `assets/route/routes.json`
 */
public class RouteManager {
    /**
     * volatile so a thread that sees a non-null instance in the unlocked check also sees its
     * constructed state.
     */
    private static volatile RouteManager sInstance;
    private static final String ROUTE_LIST_NAME = "route/routes.json";

    /**
     * Keyed by remoteUrl; if two entries share a remoteUrl, put keeps the later one.
     */
    private Map<String, Route> mRouteMap;

    private RouteManager() {
        // Filled on a background thread while requests read it.
        mRouteMap = Collections.synchronizedMap(new HashMap<String, Route>());
        new Thread(new Runnable() {
            @Override public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = AppContext.getInstance().getResources().getAssets()
                            .open(ROUTE_LIST_NAME);
                    try{
                        String result = IOUtils.toString(inputStream);
                        List<Route> routeList  =  GsonHelper.getInstance().fromJson(result,
                                new TypeToken<List<Route>>(){}.getType());
                        // A null or empty parse result leaves the map empty, so every lookup
                        // misses.
                        if (routeList != null && !routeList.isEmpty()) {
                            for (Route route: routeList) {
                                mRouteMap.put(route.remoteUrl, route);
                            }
                        }
                    }catch (IOException e){
                        e.printStackTrace();
                    }finally {
                        // Runs whether reading succeeded or failed, so the routes file is never
                        // left open.
                        IOUtils.closeQuietly(inputStream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    public static RouteManager getInstance() {
        if (sInstance == null) {
            synchronized (ResourceProxy.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two managers and two loader threads.
                if (sInstance == null) {
                    sInstance = new RouteManager();
                }
            }
        }
        return sInstance;
    }

    public static void init() {
        getInstance();
    }

    /**
     * Returns a route only when url equals a remoteUrl exactly and its localAssets file opens.
     * Each hit opens a new stream and stores it on a copy of the Route for the caller to read.
     */
    public Route getRoute(String url) {
         Route route = mRouteMap.get(url);
            if (null != route) {
                // The shared map entry never holds a stream, so concurrent hits on the same URL
                // each get their own stream and cannot replace each other's.
                Route shared = route;
                route = new Route();
                route.remoteUrl = shared.remoteUrl;
                route.localAssets = shared.localAssets;
                route.contentType = shared.contentType;
                route.encoding = shared.encoding;
                try {
                    route.inputStream = AppContext.getInstance().getResources()
                            .getAssets()
                            .open(route.localAssets);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the asset fails to open, the stream stays null and the lookup is reported as
                // a miss rather than returning an unreadable route.
                if (route.inputStream != null) {
                    LogUtils.e("route hit:" + url);
                    return route;
                }
            }
        return null;
    }
}
