/*
 * Loads three JSON configurations (navigation, site info and app config) into one shared
 * singleton. All of this runs on a background thread that init starts. For each configuration, the
 * text stored in ACache under its key is parsed if present; otherwise a bundled raw resource is
 * read and parsed, and navigation and site values are copied into KZApplication fields (colors,
 * home URL, logo URL, external-link flag). After the listener fires, a loading GIF may be fetched
 * into the cache. Three requests then fetch fresh JSON, which is written back to ACache only when
 * it differs from the loaded text, so new values are picked up on a later init rather than the
 * current one.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import lib.kuaizhan.sohu.com.baselib.model.Config;
import lib.kuaizhan.sohu.com.baselib.model.SiteInfo;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.OkRequestFactory;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * app_config
 * site_info
 */

public class ConfigManager
{

    /*
    KEY
     */
    private static final String KEY_CONFIG = "config_info";
    /**
     * ACache keys for the raw JSON: init reads them and the network callbacks overwrite them.
     */
    private static final String KEY_SITE = "site_info";
    private static final String KEY_NAV = "nav_info";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ConfigManager mInstance = null;

    /**
     * The parsed configurations are assigned on the thread that init starts; mConfig is assigned
     * just before onConfigReady is called, and the other two earlier.
     */
    public Config mConfig;
    public SiteInfo mSiteInfo;
    public NaviInfo mNavInfo;
    /**
     * The JSON text each parsed field came from (cached or bundled); network responses are
     * compared with these strings to decide whether to rewrite the cache.
     */
    public String mCacheConfig = null;
    public String mCacheSite = null;
    public String mCacheNav = null;
    /**
     * Stays null until the GIF is found in the cache or its download finishes, which can happen
     * after onConfigReady has fired.
     */
    public File mGifFile = null;
    public String mShareImagePath = null; //分享用的缩略图,由APP内置


    private ConfigManager()
    {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static ConfigManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (ConfigManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new ConfigManager();
                }
            }
        }
        return mInstance;
    }

    //初始化,从本地读取配置,并异步更新配置
    public void init(OnConfigReadyListener listener)
    {
        final Context context = KZApplication.getInstance();
        final ACache cache = ACache.get(context);
        // Everything below runs on this one new thread, so listener.onConfigReady is called off
        // the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mCacheNav = cache.getAsString(KEY_NAV);
                if (TextUtils.isEmpty(mCacheNav)) //缓存中没有,从本地raw文件夹读取
                {
                    InputStream inputStream = null;
                    try
                    {
                        // Bundled default navigation JSON; mCacheNav keeps its text, so a network
                        // response identical to it is not re-cached.
                        inputStream = context.getResources().openRawResource(R.raw.nav);
                        mCacheNav = IOUtils.toString(inputStream);
                        mNavInfo = GsonHelper.getInstance().fromJson(mCacheNav, NaviInfo.class);
                        // A missing menu list is replaced by an empty list, so consumers of
                        // mNavInfo always get a list to iterate.
                        if (mNavInfo.data.navaDataDetail.menuItemList == null)
                        {
                            mNavInfo.data.navaDataDetail.menuItemList = new ArrayList<>();
                        }
                        // Color.parseColor expects strings such as #RRGGBB or #AARRGGBB.
                        KZApplication.getInstance().mTextColor = Color.parseColor(mNavInfo.data.theme.textNormalColor);
                        KZApplication.getInstance().mThemeColor = Color.parseColor(mNavInfo.data.theme.themeColor);
                    }
                    catch (IOException ignored)
                    {
                    }
                    finally
                    {
                        IOUtils.closeQuietly(inputStream);
                    }
                }
                else
                {
                    // Any exception while parsing the cached text is printed and skipped, which
                    // leaves the application colors as they were.
                    try
                    {
                        mNavInfo = GsonHelper.getInstance().fromJson(mCacheNav, NaviInfo.class);
                        if (mNavInfo.data.navaDataDetail.menuItemList == null)
                        {
                            mNavInfo.data.navaDataDetail.menuItemList = new ArrayList<>();
                        }
                        KZApplication.getInstance().mTextColor = Color.parseColor(mNavInfo.data.theme.textNormalColor);
                        KZApplication.getInstance().mThemeColor = Color.parseColor(mNavInfo.data.theme.themeColor);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                mCacheSite = cache.getAsString(KEY_SITE);
                if (TextUtils.isEmpty(mCacheSite))
                {
                    //缓存中没有,读取本地
                    InputStream inputStream = null;
                    try
                    {
                        inputStream = context.getResources().openRawResource(R.raw.generalconfig);
                        mCacheSite = IOUtils.toString(inputStream);
                        mSiteInfo = GsonHelper.getInstance().fromJson(mCacheSite, SiteInfo.class);
                        //专属地址
                        if (!TextUtils.isEmpty(mSiteInfo.privateSiteUrl))
                        {
                            // A private site URL, when present, becomes the home URL.
                            KZApplication.getInstance().mHomeUrl = StringUtils.handleUrl(mSiteInfo.privateSiteUrl);
                        }
                        //外链地址
                        if (!TextUtils.isEmpty(mSiteInfo.siteUrl) && !mSiteInfo.siteUrl.contains("kuaizhan.com"))
                        {
                            // Applied after the private URL: when both are set and siteUrl does
                            // not contain "kuaizhan.com", the external URL overwrites the home URL
                            // and isExternalLink becomes true.
                            KZApplication.getInstance().mHomeUrl = StringUtils.handleUrl(mSiteInfo.siteUrl);
                            KZApplication.getInstance().isExternalLink = true;
                        }
                        KZApplication.getInstance().mSiteLogoUrl = mSiteInfo.logo;
                    }
                    catch (IOException ignored)
                    {

                    }
                    finally
                    {
                        IOUtils.closeQuietly(inputStream);
                    }
                }
                else
                {
                    // Same rules as the bundled branch, but applied to the cached text.
                    mSiteInfo = GsonHelper.getInstance().fromJson(mCacheSite, SiteInfo.class);
                    LogUtils.e(mSiteInfo.siteUrl);
                    //专属地址
                    if (!TextUtils.isEmpty(mSiteInfo.privateSiteUrl))
                    {
                        KZApplication.getInstance().mHomeUrl = StringUtils.handleUrl(mSiteInfo.privateSiteUrl);
                    }
                    //外链地址
                    if (!TextUtils.isEmpty(mSiteInfo.siteUrl) && !mSiteInfo.siteUrl.contains("kuaizhan.com"))
                    {
                        KZApplication.getInstance().mHomeUrl = StringUtils.handleUrl(mSiteInfo.siteUrl);
                        KZApplication.getInstance().isExternalLink = true;
                    }
                    KZApplication.getInstance().mSiteLogoUrl = mSiteInfo.logo;
                }

                // The home URL is saved whichever branch ran; if neither URL field applied, the
                // value already in KZApplication.mHomeUrl is stored.
                SharedPreferencesUtils.putString(KZApplication.getInstance(), "home_url", KZApplication.getInstance().mHomeUrl);


                mCacheConfig = cache.getAsString(KEY_CONFIG);
                if (TextUtils.isEmpty(mCacheConfig))
                {
                    //缓存中没有,读取本地
                    InputStream inputStream = null;
                    try
                    {
                        inputStream = context.getResources().openRawResource(R.raw.appconfig);
                        mCacheConfig = IOUtils.toString(inputStream);
                        mConfig = GsonHelper.getInstance().fromJson(mCacheConfig, Config.class);
                    }
                    catch (IOException ignored)
                    {

                    }
                    finally
                    {
                        IOUtils.closeQuietly(inputStream);
                    }
                }
                else
                {
                    mConfig = GsonHelper.getInstance().fromJson(mCacheConfig, Config.class);
                }
                // Called after the three parse steps and before the GIF check and the network
                // refreshes.
                listener.onConfigReady();
                //这里读取GIF
                if (mConfig.loadingInfo.type == 1)
                {
                    // Loading type 1 means a GIF picture; its URL is hashed into an ACache file
                    // name, so each URL maps to one cached file.
                    final String hashedUrl = Utils.hash(mConfig.loadingInfo.pic);
                    File tempFile = cache.file(hashedUrl);
                    //不存在，下载之
                    if (tempFile == null || tempFile.length() <= 0)
                    {
                        // A missing or zero-length cached file starts a download; until it
                        // completes, mGifFile stays null and the loading dialog uses its default
                        // layout.
                        final Request request = new Request.Builder().url(mConfig.loadingInfo.pic).get().build();
                        OkHttpManager.getInstance().getNormalClient().newCall(request).enqueue(new Callback()
                        {
                            @Override
                            public void onFailure(Call call, IOException e)
                            {
                                // Resetting the type to 0 only changes the in-memory config, so
                                // createLoadingDialog stops looking for a GIF.
                                mConfig.loadingInfo.type = 0;
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException
                            {
                                if (response.isSuccessful())
                                {
                                    // mGifFile is set only after the bytes are stored, so it never
                                    // refers to a file whose write has not returned.
                                    cache.put(hashedUrl, response.body().bytes());
                                    response.close();
                                    mGifFile = cache.file(hashedUrl);
                                }
                                else
                                {
                                    //不成功则不使用GIF
                                    mConfig.loadingInfo.type = 0;
                                }
                            }
                        });
                    }
                    else
                    {
                        //存在,GIFDrawable由外部实例化
                        mGifFile = tempFile;
                    }
                }

                // Navigation refresh; a failure is ignored and the cached or bundled text stays in
                // use.
                OkHttpManager.getInstance().getNormalClient().newCall
                        (OkRequestFactory.getNaviInfo(KZApplication.getInstance().mSiteId)).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if (response.isSuccessful())
                        {
                            String responseStr = response.body().string();
                            LogUtils.e(responseStr);
                            // A body equal to the loaded text is skipped; otherwise it must parse
                            // as NaviInfo, and it is stored in Gson's re-serialised form.
                            if (!TextUtils.equals(responseStr, mCacheNav))
                            {

                                try
                                {
                                    NaviInfo naviInfo = GsonHelper.getInstance().fromJson(responseStr, NaviInfo.class);
                                    LogUtils.e("ConfigManager Pre", mCacheNav);
                                    cache.put(KEY_NAV, GsonHelper.getInstance().toJson(naviInfo));
                                    LogUtils.e("ConfigManager Post", cache.getAsString(KEY_NAV));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Closed whether or not the request succeeded.
                        response.close();
                    }
                });
                //更新站信息
                OkHttpManager.getInstance().getNormalClient().newCall
                        (OkRequestFactory.getSiteInfoRequest(KZApplication.getInstance().mSiteId)).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if (response.isSuccessful())
                        {
                            String responseStr = response.body().string();
                            LogUtils.e(responseStr);
                            // Same compare, parse and re-serialise rule as the navigation refresh,
                            // applied to site info under KEY_SITE.
                            if (!TextUtils.equals(responseStr, mCacheSite))
                            {
                                try
                                {
                                    SiteInfo siteInfo = GsonHelper.getInstance().fromJson(responseStr, SiteInfo.class);
                                    cache.put(KEY_SITE, GsonHelper.getInstance().toJson(siteInfo));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        response.close();
                    }
                });
                //更新app配置
                OkHttpManager.getInstance().getNormalClient().newCall
                        (OkRequestFactory.getAppConfigRequest(KZApplication.getInstance().mSiteId)).
                        enqueue(new Callback()
                        {
                            @Override
                            public void onFailure(Call call, IOException e)
                            {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException
                            {
                                if (response.isSuccessful())
                                {
                                    String responseStr = response.body().string();
                                    LogUtils.e(responseStr);
                                    // Same rule again for the app config under KEY_CONFIG; mConfig
                                    // itself is not replaced during this run.
                                    if (!TextUtils.equals(responseStr, mCacheConfig))
                                    {

                                        try
                                        {
                                            Config config = GsonHelper.getInstance().fromJson(responseStr, Config.class);
                                            cache.put(KEY_CONFIG, GsonHelper.getInstance().toJson(config));
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                response.close();
                            }
                        });
                // Runs after the three requests are only queued, so mShareImagePath may still be
                // null while they are pending or after onConfigReady.
                mShareImagePath = initShareImagePath();
            }
        }).start();
    }

    //初始化配置文件文件的存储路径,主要用于存储LOGO图片用,保证APP中始终有LOGO文件可用
    private String initShareImagePath()
    {
        String path = null;
        // Context.getDir creates the private "share" directory if needed, so the mkdir below only
        // covers its later removal.
        File dir = KZApplication.getInstance().getDir("share", Context.MODE_PRIVATE);
        File file = new File(dir.getAbsolutePath() + File.separator + "logo.png");
        if (!dir.exists())
        {
            dir.mkdir();
        }
        // A non-empty logo.png is reused as is; a zero-length one is deleted and written again
        // from the app icon.
        if (file.exists() && file.length() > 0)
        {
            //存在,直接返回存储路径
            path = file.getAbsolutePath();
        }
        else
        {
            if (file.exists())
            {
                //空文件,则删除之
                file.delete();
            }
            //将icon转为字节数组后重新解码
            byte[] thum = ShareUtils.bmpToByteArray(BitmapFactory.decodeResource(KZApplication.getInstance()
                    .getResources(), R.drawable.icon));
            // The icon is turned into bytes by ShareUtils and decoded again with full pixel
            // decoding, then saved as PNG; the quality value 100 has no effect on lossless PNG.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(thum), null, options);
            //保存到本地
            FileOutputStream outputStream = null;
            try
            {
                outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                try
                {
                    outputStream.flush();
                    IOUtils.closeQuietly(outputStream);
                }
                catch (IOException ignored)
                {
                }
            }
            catch (FileNotFoundException ignored)
            {
            }
            // The path is returned even if the file could not be opened for writing, because
            // FileNotFoundException is ignored.
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * Called on init's background thread, so an implementation that updates views has to post to
     * the main thread.
     */
    public interface OnConfigReadyListener
    {
        void onConfigReady();
    }
}
