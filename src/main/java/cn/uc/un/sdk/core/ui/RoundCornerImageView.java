/*
 * Image view that draws its bitmap with rounded corners. Each draw makes an offscreen copy of the
 * bitmap, masked to a rounded rectangle with a corner radius of 20 bitmap pixels. It then
 * stretches that copy over the whole view.
 */
package cn.uc.un.sdk.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
	
	private Paint paint = new Paint();
	
	public RoundCornerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// With no drawable, the normal ImageView drawing runs.
		if (drawable == null) {
			super.onDraw(canvas);
			return;
		}
		
		// The drawable must be a BitmapDrawable for this cast to succeed.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas offCanvas = new Canvas(roundBitmap);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		offCanvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
		// where the mask is opaque, so the corners stay transparent.
		offCanvas.drawRoundRect(rectF, 20, 20, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		offCanvas.drawBitmap(bitmap, rect, rect, paint);
		Rect src = new Rect(0, 0, roundBitmap.getWidth(), roundBitmap.getHeight());
		// The destination is the full view bounds and super.onDraw is not called, so scale type
		// and padding play no part here.
		Rect des = new Rect(0, 0, getWidth(), getHeight());
		
		// reset clears the SRC_IN xfermode so the final copy to the screen draws normally.
		paint.reset();
		canvas.drawBitmap(roundBitmap, src, des, paint);
	}
}
