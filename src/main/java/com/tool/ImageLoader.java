/*
 * Fetches a bitmap over HTTP synchronously, and separately clips a bitmap to rounded corners; the
 * two methods share no state.
 */
package com.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载
 */
public class ImageLoader {

	public ImageLoader() {
	}

	/** 同步下载图片（须在子线程调用），失败返回null */
	public Bitmap loadImageFromInternet(String url) {
		HttpURLConnection conn = null;
		try {
			// Android throws NetworkOnMainThreadException for this on the main thread, which is
			// why callers must use a worker thread.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data that is not an image, so null covers that case as
			// well as network failures.
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** 圆角图片，pixels为圆角半径 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		// The source bitmap is left unchanged; the result is a new ARGB_8888 bitmap of the same
		// size, so the corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded shape is drawn first as a mask, and SRC_IN then keeps bitmap pixels only
		// inside it. Drawing in the other order would not clip the corners.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
