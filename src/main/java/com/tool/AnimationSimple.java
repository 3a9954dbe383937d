/*
 * Two static helpers that build view animations: a fade-out that hides the view when it ends, and
 * a scale around the view's center that either starts at once or is returned for the caller to
 * run.
 */
package com.tool;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 简单动画
 */
public class AnimationSimple {

	/** 渐隐消失，结束后隐藏控件 */
	public static void disappear(final View view, int ms) {
		AlphaAnimation ap = new AlphaAnimation(1.0f, 0f);
		ap.setDuration(ms);
		ap.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set here because an alpha animation alone leaves the view in the layout,
				// drawn at full opacity again once it ends.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(ap);
	}

	/** 以中心缩放，view不为空时直接开始 */
	public static Animation scale(View view, long ms, float from, float to) {
		ScaleAnimation sa = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(ms);
		// fillAfter keeps the final scale after the animation ends instead of snapping back to
		// from.
		sa.setFillAfter(true);
		if (view != null) {
			view.startAnimation(sa);
		}
		return sa;
	}
}
