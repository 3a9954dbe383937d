/*
 * A WebView that forwards each scroll change to one optional callback, and reports it twice: once
 * as the movement since the last position, once as the raw new and old offsets.
 */
package com.myscrollview;

import android.content.Context;
import android.webkit.WebView;

/**
 * 可监听滚动的WebView
 */
public class YsnowWebView extends WebView {
	private OnScrollChangedCallback mOnScrollChangedCallback;

	public YsnowWebView(Context context) {
		super(context);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			// Both overloads run on every change, so a listener sees each scroll twice; for
			// example t=150 and oldt=100 with no sideways move gives onScroll(0, 50) and then
			// onScroll(0, 150, 0, 100).
			mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
			mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
		}
	}

	/** 滚动回调 */
	public interface OnScrollChangedCallback {
		/** dx、dy为本次滚动的偏移量 */
		void onScroll(int dx, int dy);

		/**
		 * l and t are the new scroll offsets, and oldl and oldt the previous ones.
		 */
		void onScroll(int l, int t, int oldl, int oldt);
	}
}
