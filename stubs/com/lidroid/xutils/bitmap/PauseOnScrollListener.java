// Stand-in for xUtils 2's PauseOnScrollListener: holds BitmapUtils' downloads while a list scrolls
// or flings (as configured), lets them go on when it stops, and hands events on to another listener.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {
	private final BitmapUtils bitmapUtils;
	private final boolean pauseOnScroll, pauseOnFling;
	private final AbsListView.OnScrollListener listener;

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		this(bitmapUtils, pauseOnScroll, pauseOnFling, null);
	}

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener listener) {
		this.bitmapUtils = bitmapUtils;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ((scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll)
				|| (scrollState == SCROLL_STATE_FLING && pauseOnFling)) {
			bitmapUtils.pause();
		} else {
			bitmapUtils.resume();
		}
		if (listener != null) listener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listener != null) listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
