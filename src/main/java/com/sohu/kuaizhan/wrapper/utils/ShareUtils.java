/*
 * Builds and shows a bottom share sheet whose entries come from the app's share configuration.
 * From it, a page's title, description and URL go to WeChat chat or Moments, Sina Weibo, QQ, Qzone
 * or the clipboard. A static block fills one shared item list once, when the class is initialized.
 * The dialog's grid adapter and its click handler both use that list, so a clicked position maps
 * straight to an item's shareType. The WeChat and Weibo paths attach a thumbnail made from the app
 * icon and shrunk by bmpToByteArray; the QQ paths pass an image path from ConfigManager instead.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.share.ShareGridAdapter;
import com.sohu.kuaizhan.wrapper.share.ShareItem;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.ShareConfig;

/**
 * 分享相关工具类
 */
public class ShareUtils {

    // 朋友圈
    private final static int MOMENT = 2;
    // 微信
    private final static int WEIXIN = 1;
    // 缩略图大小
    private final static int THUMB_SIZE = 150;
    // 分享ItemList
    private static List<ShareItem> mShareItemList = new ArrayList<>();

    static {
        // Runs once, when the class is first used; the share config is read only here, so later
        // changes to shareConfig do not change the list.
        ShareConfig shareConfig = ConfigManager.getInstance().mConfig.shareConfig;
        initShareItemList(shareConfig);
    }

    /**
     * 分享 Dialog
     *
     * @param mContext 上下文
     * @param title    标题
     * @param content  内容
     * @param url      网址
     */
    public static void showShareDialog(final Context mContext, final String title, final String content,
                                       final String url) {
        // 创建对话框
        final Dialog dialog = new Dialog(mContext, R.style.ShareDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_share, null);

        //配置GridView
        GridView gvShare = (GridView) view.findViewById(R.id.gv_share);
        // The adapter gets the same static list that the click handler reads by position, so grid
        // position i and mShareItemList.get(i) are the same entry.
        ShareGridAdapter gridAdapter = new ShareGridAdapter(mContext, mShareItemList);
        gvShare.setAdapter(gridAdapter);

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Anchors the window at the bottom and asks for full width and content height, so the
        // sheet sits along the lower edge of the screen.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);

        // 点击事件监听
        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 获取 ShareItem
                ShareItem item = mShareItemList.get(i);
                // The shareType values are the numbers set in initShareItemList: 1 Moments, 2
                // WeChat chat, 3 Weibo, 4 QQ, 5 Qzone, 6 copy link; any other value does nothing
                // but still closes the dialog.
                switch (item.shareType) {
                    case 1:
                        shareToWeiXin(mContext, title, content, url, MOMENT);
                        break;
                    case 2:
                        shareToWeiXin(mContext, title, content, url, WEIXIN);
                        break;
                    case 3:
                        shareToSinaWeibo(mContext, title, content, url);
                        break;
                    case 4:
                        shareToQQ(mContext, title, content, url);
                        break;
                    case 5:
                        shareToQZone(mContext, title, content, url);
                        break;
                    case 6:
                        // 分享到剪切板
                        ClipboardManager cpm = (ClipboardManager) mContext.
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the URL is copied; the title and content are not.
                        cpm.setPrimaryClip(ClipData.newPlainText("text", url));
                        ToastUtils.showMessage(mContext.getString(R.string.copy_success));
                        break;
                    default:
                        break;
                }
                // Runs after every click, whichever branch was taken.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 分享到新浪微博
     *
     * @param mContext 上下文
     * @param title    标题
     * @param content  内容
     * @param url      网址
     */
    private static void shareToSinaWeibo(Context mContext, String title, String content,
                                         String url) {
        // 初始化一个 SendMessageToWeiboRequest 对象，填充新浪微博分享需要的参数
        WeiboMessage weiboMessage = new WeiboMessage();
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each shared web page object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "";
        weiboMessage.mediaObject = mediaObject;
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds is the transaction ID, so two requests made in the same
        // millisecond get the same ID.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 默认图片
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        // The thumbnail is the downsampled bitmap from bmpToByteArray, not the full-size icon.
        // mContext must be an Activity, or the cast in the send call below throws
        // ClassCastException.
        Bitmap thumbBmp = compressBmp(bmp);
        mediaObject.setThumbImage(thumbBmp);

        // 发送分享请求
        KZApplication.getInstance().mWeiboShareApi.sendRequest((Activity) mContext, request);
    }

    /**
     * 分享到微信、朋友圈
     *
     * @param mContext    上下文
     * @param title       标题
     * @param content     内容
     * @param url         网址
     * @param shareTarget 分享目标（WEIXIN 或 MOMENT）
     */
    public static void shareToWeiXin(Context mContext, String title, String content,
                                     String url, int shareTarget) {
        // 初始化一个 WXWebpageObject 对象
        WXWebpageObject wxPageObj = new WXWebpageObject();
        wxPageObj.webpageUrl = url;
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(wxPageObj);
        // 填充标题
        msg.title = title;
        // 填充描述
        msg.description = content;

        // 初始化事务标识，用于分享请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Produces "webpage" followed by the current millisecond count.
        req.transaction = buildTransaction("webpage");
        // Any shareTarget other than WEIXIN, MOMENT included, selects the timeline (Moments)
        // scene; only WEIXIN selects a chat session.
        req.message = msg;
        // 设置分享目标
        req.scene = shareTarget == WEIXIN ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;

        // 设置默认图片
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        // The thumbnail bytes are the PNG from bmpToByteArray, already reduced below the 33 KB
        // loop threshold.
        msg.thumbData = bmpToByteArray(bmp);
        // 发送分享请求
        KZApplication.getInstance().mWxApi.sendReq(req);
    }

    /**
     * 构建分享请求的唯一标识
     *
     * @param type 文本类型
     * @return 分享请求的唯一标识
     */
    private static String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp; otherwise the type is put in front of
        // it.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 图片压缩
     *
     * @param bmp 待压缩位图
     * @return 压缩后的位图
     */
    private static Bitmap compressBmp(Bitmap bmp) {
        Bitmap thumbBmp = null;
        // All the size reduction happens in bmpToByteArray; decoding its PNG bytes here only turns
        // them back into a Bitmap at the reduced size.
        byte[] bmpData = bmpToByteArray(bmp);
        InputStream inputStream = new ByteArrayInputStream(bmpData);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        thumbBmp = BitmapFactory.decodeStream(inputStream, null, options);
        return thumbBmp;
    }

    /**
     * Bitmap 转 byte[]：
     *
     * @param bmp 待压缩位图
     * @return 压缩后的 bytes[]
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        // Works in passes: it encodes to PNG and reads only the dimensions. It then decodes with a
        // sample size BitmapUtil picks for a 150x150 target, re-encodes, and keeps doubling the
        // sample size until the PNG is small enough.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight in options
        // and returns no bitmap; this reads bais to its end, and the loop rewinds it later.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bais, null, options);
        // BitmapUtil.calculateInSampleSize picks the starting factor from those bounds and
        // THUMB_SIZE.
        options.inSampleSize = BitmapUtil.calculateInSampleSize(options, THUMB_SIZE, THUMB_SIZE);
        options.inJustDecodeBounds = false;
        // A new stream over the same bytes is needed because bais has already been read to its
        // end.
        Bitmap newBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()),
                null, options);
        baos.reset();
        newBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Because of integer division, the loop runs only while the PNG is at least 33 KB: 40,000
        // bytes gives 39 and another pass, while 33,000 bytes gives 32 and stops.
        while (baos.toByteArray().length / 1024 > 32) {
            // Each pass doubles the sample size, so the decoded width and height roughly halve
            // again, e.g. 2 becomes 4.
            options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            // reset() rewinds bais to its start, so each pass decodes the original full-size PNG
            // with the larger sample size.
            bais.reset();
            newBmp = BitmapFactory.decodeStream(bais, null, options);
            baos.reset();
            newBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 分享给 QQ
     *
     * @param mContext 上下文
     * @param title    标题
     * @param content  内容
     * @param url      网址
     */
    public static void shareToQQ(Context mContext, String title, String content, String url) {
        Bundle bundle = new Bundle();
        // The keys are plain strings handed to mTencent.shareToQQ, so renaming one changes what is
        // sent; the image is given as a local file path from ConfigManager.
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", content);
        bundle.putString("targetUrl", url);
        // 设置分享图片
        bundle.putString("imageLocalUrl",
                ConfigManager.getInstance().mShareImagePath);
        bundle.putString("appName",
                KZApplication.getInstance().mAppname);
        // mContext must be an Activity or the cast throws ClassCastException; no listener is
        // passed, so no share result comes back here.
        KZApplication.getInstance().mTencent.shareToQQ((Activity) mContext, bundle, null);
    }

    /**
     * 分享到 QZone
     *
     * @param mContext 上下文
     * @param title    标题
     * @param content  内容
     * @param url      网址
     */
    public static void shareToQZone(Context mContext, String title, String content, String url) {
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("summary", content);
        bundle.putString("targetUrl", url);

        // Qzone takes its image as a list under imageUrl, here holding only the configured share
        // image path.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(ConfigManager.getInstance().mShareImagePath);
        bundle.putStringArrayList("imageUrl", imageUrls);
        bundle.putString("appName",
                KZApplication.getInstance().mAppname);
        // Needs an Activity context for the same cast as shareToQQ.
        KZApplication.getInstance().mTencent.shareToQzone((Activity) mContext, bundle, null);
    }

    /**
     * 初始化分享 Item List
     *
     * @param config 分享配置对象
     */
    private static void initShareItemList(ShareConfig config) {
        // Entries are added in a fixed order: Moments and WeChat together when weiXinId is set,
        // Weibo when weiboId is set, and QQ and Qzone together when qqId is set.
        if (!TextUtils.isEmpty(config.weiXinId)) {
            ShareItem momentItem = new ShareItem(R.drawable.share_moment, KZApplication.getInstance()
                    .getString(R.string.share_friend_circle), 1);
            ShareItem wxItem = new ShareItem(R.drawable.share_wechat, KZApplication.getInstance()
                    .getString(R.string.share_weixin), 2);
            mShareItemList.add(momentItem);
            mShareItemList.add(wxItem);
        }

        if (!TextUtils.isEmpty(config.weiboId)) {
            ShareItem weiboItem = new ShareItem(R.drawable.share_weibo, KZApplication.getInstance()
                    .getString(R.string.share_weibo), 3);
            mShareItemList.add(weiboItem);
        }

        if (!TextUtils.isEmpty(config.qqId)) {
            ShareItem qqItem = new ShareItem(R.drawable.share_qq, KZApplication.getInstance()
                    .getString(R.string.share_qq), 4);
            ShareItem qzoneItem = new ShareItem(R.drawable.share_qzone, KZApplication.getInstance()
                    .getString(R.string.share_qq_space), 5);
            mShareItemList.add(qqItem);
            mShareItemList.add(qzoneItem);
        }

        // Copy link is added in every case and always last, so the list is never empty even when
        // no platform ID is set.
        ShareItem copyItem = new ShareItem(R.drawable.share_copy_link, KZApplication.getInstance()
                .getString(R.string.share_link), 6);
        mShareItemList.add(copyItem);
    }
}
