/*
 * A ScrollView that forwards every scroll change to an optional OnScrollChangedListener and runs
 * checkMenu after each scroll and each finger lift. checkMenu fires OnScrollMenu once when the
 * view reaches the bottom and once when it returns to the top. The atTop and atBottom flags stop
 * repeated events at the same edge from repeating the callback.
 */
package com.myscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 商品详情页的滚动视图：滚到底部（进入详情部分）回调onScrollChangedMenu(false)，
 * 回到顶部回调onScrollChangedMenu(true)
 */
public class SlidingMenu extends ScrollView {
	private OnScrollChangedListener onScrollListener;
	private OnScrollMenu onScrollMenu;
	/**
	 * Starts true, so the first time the view rests at scroll 0 no top callback fires.
	 */
	private boolean atTop = true;
	private boolean atBottom = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollChangedListener listener) {
		onScrollListener = listener;
	}

	public void setOnScrollMenu(OnScrollMenu menu) {
		onScrollMenu = menu;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
		checkMenu();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			checkMenu();// 内容不足一屏时滚动不会发生，松手时也判断是否到底
		}
		return result;
	}

	/** 到顶、到底时各回调一次 */
	private void checkMenu() {
		View child = getChildAt(0);
		if (child == null || onScrollMenu == null) {
			return;
		}
		int t = getScrollY();
		// A 1000-pixel child in a 400-pixel view counts as bottom from scrollY 600 on; a child
		// shorter than the view counts as bottom even at scrollY 0.
		boolean bottom = t + getHeight() >= child.getHeight();
		if (bottom && !atBottom) {
			atBottom = true;
			onScrollMenu.onScrollChangedMenu(false);
		} else if (!bottom) {
			atBottom = false;
		}
		if (t == 0 && !atTop) {
			atTop = true;
			onScrollMenu.onScrollChangedMenu(true);
		} else if (t != 0) {
			atTop = false;
		}
	}

	/** 滚动监听 */
	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/** 到达详情部分（false）或回到顶部（true） */
	public interface OnScrollMenu {
		void onScrollChangedMenu(boolean bol);
	}
}
