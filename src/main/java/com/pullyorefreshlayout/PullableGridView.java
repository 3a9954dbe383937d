/*
 * A GridView that tells PullToRefreshLayout whether it rests at its top or bottom edge. It judges
 * this from the visible child views and the list padding.
 */
package com.pullyorefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可在PullToRefreshLayout里拉动的GridView
 */
public class PullableGridView extends GridView implements PullToRefreshLayout.Pullable {

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 到顶（或没有数据）时可下拉 */
	@Override
	public boolean canPullDown() {
		// An empty grid always allows a pull down, so it can still be refreshed; otherwise item 0
		// must be on screen with its top not above the top padding.
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildCount() > 0
				&& getChildAt(0).getTop() >= getListPaddingTop());
	}

	/** 最后一项完全露出时可上拉 */
	@Override
	public boolean canPullUp() {
		// Needs at least one item and the last item on screen, with its bottom inside the bottom
		// padding, so a partly hidden last row blocks loading.
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getListPaddingBottom();
	}
}
