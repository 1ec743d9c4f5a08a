/*
 * Image view that paints a translucent black layer over its image while pressed, redrawing
 * whenever the pressed state changes.
 */
package cn.uc.un.sdk.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * ImageView that highlights the existing image when pressed.
 * 
 */
public final class HighlightImageView extends ImageView {
    private int highlightColor;
    private boolean useBlendMode = false;

    public HighlightImageView(Context context) {
        super(context);
        highlightColor = 0x33000000;
    }

    /**
     * The byte argument only selects this variant and its value is ignored; the variant uses a
     * darker overlay (alpha 0x55 rather than 0x33).
     */
    public HighlightImageView(Context context, byte variant) {
        super(context);
        highlightColor = 0x55000000;
        this.useBlendMode = true;
    }

    @Override
    protected final void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // Without this invalidate, the overlay would not appear or disappear until some other
        // redraw happened.
        this.invalidate();
    }

    @Override
    protected final void onDraw(Canvas c) {
        super.onDraw(c);
        if (isPressed()) {
            if (useBlendMode) {
                c.drawColor(highlightColor, PorterDuff.Mode.SRC_OVER);
            } else {
                c.drawColor(highlightColor);
            }
        }
    }
}
