/*
 * Wraps the live-module REST calls behind a lazily created singleton. Each method builds a
 * retrofit Call, mostly from the LiveService taken from LiveApi once in the constructor, and
 * enqueues it with the caller's ResultCallback. Every method therefore returns at once and its
 * result arrives asynchronously. getUserExtraInfo goes through SiteApi instead.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import java.util.List;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveSiteInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveUserInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;
import lib.kuaizhan.sohu.com.livemodule.live.service.api.LiveApi;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 对直播api进行封装
 */
public class LiveRequestApi {
    /**
     * Fetched once when the singleton is built, so every request shares this service.
     */
    private LiveService liveService = null;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile LiveRequestApi instance = null;

    private LiveRequestApi() {
        liveService = LiveApi.getInstance().getLiveService();
    }

    /**
     * 获取单例
     */
    public static LiveRequestApi getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (LiveRequestApi.class) {
                if (instance == null) {
                    instance = new LiveRequestApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前站点的直播列表
     */
    public void getLiveList(ResultCallback<List<LiveData>> callback) {
        // The site id comes from ApplicationProxy at call time, not from a parameter.
        Call<List<LiveData>> siteInfoCall = liveService.getLiveList(ApplicationProxy.getInstance().mSiteId);
        siteInfoCall.enqueue(callback);
    }

    public void getUserExtraInfo(String userId, ResultCallback<UserOtherInfo> callback) {
        // Served by the base library's SiteApi rather than liveService.
        SiteApi.getInstance().getUserExtraInfo(userId).enqueue(callback);
    }

    /**
     * 在后台创建聊天室
     */
    public void createChatRoom(Map<String, String> data, ResultCallback<LiveRoomModel> callback) {
        Call<LiveRoomModel> createRoom = liveService.createChatRoomRemote(data);
        createRoom.enqueue(callback);
    }

    /**
     * 获取某个用户的有效性
     */
    public void checkUserValid(String siteId, String mobile, ResultCallback<ValidRoom> callback) {
        Call<ValidRoom> createRoom = liveService.checkUserLive(siteId, mobile);
        createRoom.enqueue(callback);
    }


    /**
     * 判断siteid是否有效
     */
    public void checkSiteValid(String siteId, ResultCallback<ValidRoom> callback) {
        Call<ValidRoom> createRoom = liveService.checkSiteLive(siteId);
        createRoom.enqueue(callback);
    }

    /**
     * 获取AuthToken
     */
    public void getAuthToken(String siteId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> getAuth = liveService.getAuthToken(siteId);
        getAuth.enqueue(callback);
    }

    /**
     * 获取站点的直播信息
     */
    public void getSiteLiveInfo(String siteId, String timestamp, ResultCallback<LiveSiteInfo> callback) {
        Call<LiveSiteInfo> getAuth = liveService.getSiteLiveInfo(siteId, timestamp);
        getAuth.enqueue(callback);
    }

    /**
     * 获取用户名信息
     */
    public void getUserInfo(String username, String timestamp, ResultCallback callback) {
        // The raw ResultCallback type means the compiler does not check the callback against
        // LiveUserInfo.
        Call<LiveUserInfo> call = liveService.getUserInfo(username, timestamp);
        call.enqueue(callback);
    }
}
