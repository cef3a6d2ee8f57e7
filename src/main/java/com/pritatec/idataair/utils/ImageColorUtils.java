package com.pritatec.idataair.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Recolours icons.
 */
public class ImageColorUtils {

	/**
	 * Returns a copy of src painted in color wherever src is not transparent, keeping src's alpha.
	 */
	public static Bitmap getAlphaBitmap(Bitmap src, int color) {
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return bitmap;
	}
}
