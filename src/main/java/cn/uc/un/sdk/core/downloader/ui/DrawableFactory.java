/*
 * Builds the download UI's graphics: a bitmap rescaled to exact pixel sizes, flat square-cornered
 * rectangle drawables made from a color string, and state lists that pair those rectangles or
 * asset images with view states. A StateListDrawable uses the first entry whose states match, so
 * each list adds its pressed entry first; if it were added after a broader entry such as enabled,
 * it would never show.
 */
package cn.uc.un.sdk.core.downloader.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import cn.uc.un.sdk.common.util.AssetsHelper;

/**
 * 样式生成工具类
 * 
 */
public class DrawableFactory {
    /** 日志TAG */
    private static final String logTag = DrawableFactory.class.getSimpleName();

    /**
     * 缩小或者放大图片
     * 
     * @param bitmap
     *            原图
     * @param newWidth
     *            新的宽度
     * @param newHeight
     *            新的高度
     * @return 缩放后的图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Width and height scale separately, so the aspect ratio is not kept; a 100×50 bitmap
        // sized to 200×200 gets factors 2 and 4.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing true filters the bitmap while it is scaled.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 创建矩形样式
     * 
     * @param alpha
     *            alpha>=0且alpha<256 才有用
     * @param color
     *            颜色
     * @param style
     *            樣式
     * @return 矩形样式
     */
    public static ShapeDrawable createShapeDrawable(int alpha, String color, Paint.Style style) {
        Canvas canvas = new Canvas();
        // 注意outerRadii只要不为空,则必须是8个数值
        float[] outerRadii = { 0, 0, 0, 0, 0, 0, 0, 0 };
        // Eight zero radii give square corners; the inset and inner radii are null, so the whole
        // bounds are filled or stroked.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        Paint paint = shapeDrawable.getPaint();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(Color.parseColor(color));
        paint.setStyle(style);
        // Stroke width follows screen scale here, unlike the fixed 4 px in createFixedShape; only
        // the STROKE style draws it.
        paint.setStrokeWidth(DpUtils.scaleSize(2));
        // alpha在0到255之间时设置不透明度，否则完全不透明
        if (alpha >= 0 && alpha < 256) {
            paint.setAlpha(alpha);
        } else {
            paint.setAlpha(255);
        }
        shapeDrawable.draw(canvas);
        return shapeDrawable;
    }

    /**
     * @param leftMargin
     *            左边距
     * @param topMargin
     *            上边距
     * @param color
     *            颜色
     * @return 状态样式
     */
    public static StateListDrawable createStateDrawable(int leftMargin, int topMargin, String color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int[] state = { android.R.attr.state_pressed };
        // 缩放结果未被使用
        DpUtils.scaleSize(leftMargin);
        DpUtils.scaleSize(topMargin);
        DpUtils.scaleSize(0);
        // Pressed gets a faint fill, alpha 30 of the given color.
        ShapeDrawable shapeDrawable = createShapeDrawable(30, color, Paint.Style.FILL);
        stateListDrawable.addState(state, shapeDrawable);

        state = new int[] { android.R.attr.state_enabled };
        DpUtils.scaleSize(leftMargin);
        DpUtils.scaleSize(topMargin);
        DpUtils.scaleSize(0);
        // Any other enabled state gets a fully opaque outline in the same color, drawn with the
        // scaled 2-unit stroke.
        shapeDrawable = createShapeDrawable(255, color, Paint.Style.STROKE);
        stateListDrawable.addState(state, shapeDrawable);

        return stateListDrawable;
    }

    /**
     * @param color
     *            颜色
     * @return 按下状态样式
     */
    public static StateListDrawable createPressedDrawable(String color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int[] state = { android.R.attr.state_pressed };
        // 缩放结果未被使用
        DpUtils.scaleSize(360);
        DpUtils.scaleSize(60);
        DpUtils.scaleSize(0);
        // The only entry is a pressed fill at alpha 20, so in any other state no entry matches and
        // nothing is drawn.
        ShapeDrawable shapeDrawable = createFixedShape(20, color, Paint.Style.FILL);
        stateListDrawable.addState(state, shapeDrawable);

        return stateListDrawable;
    }

    /**
     * 创建按钮样式
     * 
     * @param alpha
     *            alpha>=0且alpha<256 才有用
     * @param color
     *            颜色
     * @param style
     *            樣式
     * @return 按钮样式
     */
    private static ShapeDrawable createFixedShape(int alpha, String color, Paint.Style style) {
        Canvas canvas = new Canvas();
        // 注意outerRadii只要不为空,则必须是8个数值
        float[] outerRadii = { 0, 0, 0, 0, 0, 0, 0, 0 };
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(Color.parseColor(color));
        paint.setStyle(style);
        // Stroke width is a fixed 4 px and is not passed through DpUtils.scaleSize; both callers
        // shown use FILL, where stroke width is not drawn.
        paint.setStrokeWidth(4);
        // alpha在0到255之间时设置不透明度，否则完全不透明
        if (alpha >= 0 && alpha < 256) {
            paint.setAlpha(alpha);
        } else {
            paint.setAlpha(255);
        }
        shapeDrawable.draw(canvas);
        return shapeDrawable;
    }

    /**
     * @param wd
     *            宽度
     * @param hd
     *            高度
     * @param color
     *            颜色
     * @return 复选框样式
     */
    public static StateListDrawable createCheckboxDrawable(int wd, int hd, String color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int[] state = { android.R.attr.state_pressed };
        // 缩放结果未被使用
        DpUtils.scaleSize(wd);
        DpUtils.scaleSize(hd);
        DpUtils.scaleSize(0);
        // Pressed gets a faint fill at alpha 30 and is added before the checked image, so a
        // pressed box shows the fill even when checked.
        Drawable drawable = createFixedShape(30, color, Paint.Style.FILL);
        stateListDrawable.addState(state, drawable);

        // 选中状态
        state = new int[] { android.R.attr.state_checked };
        drawable = AssetsHelper.getDrawableFromAsset("undrawable/ic_checkbox_on.png");
        stateListDrawable.addState(state, drawable);

        // 未选中状态
        state = new int[] { android.R.attr.state_enabled };
        // Enabled comes last, so it only applies to an unchecked box; an enabled and checked box
        // already matched the entry above.
        drawable = AssetsHelper.getDrawableFromAsset("undrawable/ic_checkbox_off.png");
        stateListDrawable.addState(state, drawable);

        return stateListDrawable;
    }
}
