/*
 * Static helpers that build dialogs for the app: alert dialogs with the app icon, an item list, a
 * notice dialog whose close behaviour depends on the notice type, and loading and upload dialogs.
 * The loading dialog reads ConfigManager's parsed config and cached GIF file, so it depends on
 * ConfigManager.init having assigned mConfig. Depending on the loading type it returns null, a
 * dialog showing the GIF, or the default layout.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

import java.io.IOException;

import lib.kuaizhan.sohu.com.baselib.model.LoadingInfo;
import lib.kuaizhan.sohu.com.baselib.model.Notice;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DialogUtils
{

    /**
     * The dialog is created and shown at once and no reference is returned; the caller's listener
     * receives the button click.
     */
    public static void showSingleButtonDialog(Context context, String title, String content, String buttonText,
                                        DialogInterface.OnClickListener singleClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setIcon(R.drawable.icon).setMessage(content).setPositiveButton(buttonText, singleClickListener).create().show();
    }

    public static void showDoubleButtonDialog(Context context, String title, String content, String positiveButtonText, String negativeButtonText,
                                              DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setIcon(R.drawable.icon).setMessage(content).setPositiveButton(positiveButtonText, positiveButtonListener)
                .setNegativeButton(negativeButtonText, negativeButtonListener).create().show();
    }

    /**
     * Tapping an item passes its index in items to clickListener and closes the list.
     */
    public static void showDoubleSelectButtonDialog(Context context, String[] items, DialogInterface.OnClickListener clickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, clickListener).show();
    }

    /**
     * The view must hold iv_notice, ib_close_1 and ib_close_2, and the image's parent must be a
     * RelativeLayout, because its layout params are cast to RelativeLayout.LayoutParams.
     */
    public static void showNoticeDialog(Context context, View view, Bitmap bitmapLoaded, Notice notice, View.OnClickListener imageClickedListener)
    {
        final Dialog dialog = new Dialog(context, R.style.no_title_dialog);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_notice);
        ImageButton closeButton1 = (ImageButton) view.findViewById(R.id.ib_close_1);
        ImageButton closeButton2 = (ImageButton) view.findViewById(R.id.ib_close_2);


        imageView.setImageBitmap(bitmapLoaded);

        // The image is clickable only when the notice has a link; a tap dismisses the dialog
        // before calling imageClickedListener.
        if (!TextUtils.isEmpty(notice.notice_link))
        {
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    imageClickedListener.onClick(v);
                }
            });
        }

        View.OnClickListener closeListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        };

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Width is the screen width minus 100dp and height is 1.23 times the width; for example, a
        // 1080px screen at density 3 gives 780px wide and 959px tall.
        int width = KZApplication.mScreenWidth - DisplayUtil.dip2px(context, 100);
        int height = (int) (width * 1.23F);
        params.width = width;
        params.height = height;

        // Type 3 closes on back or outside touch and shows no close button; any other type blocks
        // both, showing close button 1 for type 1 and button 2 otherwise, each with its own
        // margins.
        if (notice.type == 3) //可点击外部关闭
        {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }
        else
        {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            if (notice.type == 1) //使用第一种关闭按钮
            {
                params.topMargin = DisplayUtil.dip2px(context, 41);
                closeButton1.setVisibility(View.VISIBLE);
                closeButton1.setOnClickListener(closeListener);
            }
            else //使用第二种关闭按钮
            {
                params.topMargin = DisplayUtil.dip2px(context, 10);
                params.rightMargin = DisplayUtil.dip2px(context, 10);
                closeButton2.setVisibility(View.VISIBLE);
                closeButton2.setOnClickListener(closeListener);
            }

            imageView.setLayoutParams(params);
        }


        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dialog wraps the passed view, so its size follows the image size computed above.
        dialog.setContentView(view, lp);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.pop_winow_anim_style);
        dialog.show();
    }

    /**
     * Returns null when the loading type is 2, so callers have to check the result before showing
     * it.
     */
    public static Dialog createLoadingDialog(Context context, boolean cancellable)
    {
        LoadingInfo loadingInfo = ConfigManager.getInstance().mConfig.loadingInfo;
        Dialog loadingDialog;
        if (loadingInfo.type == 2)
        {
            //不显示加载框
            loadingDialog = null;
        }
        else
        {
            loadingDialog = new Dialog(context, R.style.dialog);
            loadingDialog.setCancelable(cancellable);
            loadingDialog.setCanceledOnTouchOutside(false);

            //加载自定义对话框内容
            View view = View.inflate(context, R.layout.layout_loading, null);
            GifImageView mGifImageView = (GifImageView) view.findViewById(R.id.gif_loading);
            //GIF尚未下载完成时使用默认布局
            if (loadingInfo.type == 1 && ConfigManager.getInstance().mGifFile != null)
            {
                //使用GIF显示
                try
                {
                    // If the file cannot be decoded, the IOException is ignored and the default
                    // content with its background stays.
                    GifDrawable gifDrawable = new GifDrawable(ConfigManager.getInstance().mGifFile);
                    mGifImageView.setImageDrawable(gifDrawable);
                    //去掉背景,不留白边
                    view.setBackgroundDrawable(null);
                }
                catch (IOException ignored)
                {
                }
            }
            //其他类型使用默认布局,不作处理
            int width = DisplayUtil.dip2px(context, 85);
            // The content is a fixed 85dp square, for example 255px on a density-3 screen.
            loadingDialog.setContentView(view, new ViewGroup.LayoutParams(width, width));
        }

        return loadingDialog;
    }

    /**
     * Cannot be cancelled by the user, so the caller must dismiss it; it shows value as the
     * message, or the layout's default text when value is null or empty.
     */
    public static Dialog createUploadDialog(Context context, String value)
    {
        Dialog loadingDialog = new Dialog(context, R.style.dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        //加载自定义对话框内容
        View view = View.inflate(context, R.layout.layout_loading, null);
        TextView mLoadingMessage = (TextView) view.findViewById(R.id.loading_message);
        if (!TextUtils.isEmpty(value))
        {
            mLoadingMessage.setText(value);
        }
        mLoadingMessage.setVisibility(View.VISIBLE);
        int width = DisplayUtil.dip2px(context, 85);
        loadingDialog.setContentView(view, new ViewGroup.LayoutParams(width, width));
        return loadingDialog;
    }
}
