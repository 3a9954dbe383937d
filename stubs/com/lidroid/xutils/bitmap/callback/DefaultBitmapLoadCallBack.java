// Stand-in for xUtils 2's DefaultBitmapLoadCallBack: called on the main thread when BitmapUtils has
// a view's bitmap; by default sets it on the ImageView and plays the configured animation.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> {

	public void onLoadCompleted(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		((ImageView) container).setImageBitmap(bitmap);
		Animation animation = config.getAnimation();
		if (animation != null && from != BitmapLoadFrom.MEMORY_CACHE) {
			container.startAnimation(animation);
		}
	}
}
