/*
 * Turns sizes into pixels for the current screen: both scaling methods read density from
 * AppContext.currentContext, while screen width comes from the static context field, which
 * setContext can replace.
 */
package cn.uc.un.sdk.core.downloader.ui;

import android.content.Context;
import android.content.res.Resources;

import cn.uc.un.sdk.common.AppContext;

/**
 * Dp转换工具类, 用于Dp与分辨率之间的转换
 *
 */
public final class DpUtils {
    /** context */
    public static Context context = AppContext.currentContext;

    /**
     * 根据当前分辨率获取图标容器的尺寸
     * 
     * @return 图标容器的尺寸
     */
    public static int getIconSize() {
        float density = AppContext.currentContext.getResources().getDisplayMetrics().density; // 像素密度
        if (density >= 3) {
            // A density of 3 or more is enlarged and stays above 2, so the next branch cannot also
            // run; density 3 gives 3.9 and a 187 px icon, density 2 gives 1.8 and 86 px, and
            // density 2.5 is unchanged and gives 120 px.
            density = density * (density / 3 + 0.3f);
        }
        if (density <= 2) {
            density = density * (density / 2 - 0.1f);
        }
        return (int) (48 * density + 0.5f);
    }

    /**
     * 根据当前分辨率实现缩放
     * 
     * @param px
     *            缩放尺寸
     * @return 缩放后的尺寸
     */
    public static int scaleSize(int px) {
        final float density = AppContext.currentContext.getResources().getDisplayMetrics().density; // 像素密度
        final int width = DpUtils.getScreenWidth();
        // 默认缩放系数0.9，宽度不小于720时取宽度与720的整数比
        float lastRatio = 0.9f;
        if (width >= 720) {
            // Integer division: width 1080 gives 1, and width 1440 gives 2.
            lastRatio = width / 720;
        }
        float scaledDensity = density >= 3 ? density : density * lastRatio; // 如果密度不小于3则不需要处理
        if (width > 1920) {
            scaledDensity = (float) (scaledDensity * 1.1);
        } else if (width > 1500 && width <= 1920) {
            scaledDensity = (float) (scaledDensity * 0.85);
        } else if (width >= 1280) {
            scaledDensity = (float) (scaledDensity * 1.5);
        }
        // Rounds half away from zero; at density 2 and width 1080, scaleSize(2) returns 4 and
        // scaleSize(-3) returns -6.
        return px >= 0 ? (int) (px * scaledDensity + 0.5f) : (int) (px * scaledDensity - 0.5f);
    }

    /**
     * 设置上下文
     * 
     * @param context
     *            Context
     */
    public static void setContext(Context context) {
        DpUtils.context = context;
    }

    /**
     * 获取屏幕宽度
     * 
     * @return 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics().widthPixels;
    }
}
