/*
 * Picks a power-of-two decode sample size from bounds already read into BitmapFactory.Options.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * 最大的 2 的幂采样率, 使解码后的宽高仍不小于要求的宽高
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Worked example: 4000x3000 for 1000x750: 2 and 4 pass, 8 gives 500 wide, so 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
