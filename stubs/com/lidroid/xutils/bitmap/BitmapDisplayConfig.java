// Stand-in for xUtils 2's BitmapDisplayConfig: how BitmapUtils shows images (loading image, fade-in animation).
package com.lidroid.xutils.bitmap;

import android.view.animation.Animation;

public class BitmapDisplayConfig {
	private int loadingImage;
	private Animation animation;

	public int getLoadingImage() {
		return loadingImage;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}
}
