/*
 * A pull-to-refresh container that wraps one XML child and adds a header and a footer text row in
 * code after inflation. dispatchTouchEvent takes over a drag only while idle and only when the
 * child, which must implement Pullable, reports it is at its top or bottom. The drag offset pullY
 * then shifts the child, header and footer in onLayout. Releasing past the header or footer height
 * locks the offset at that height, switches to refreshing or loading and calls the listener. The
 * listener must later call refreshFinish or loadmoreFinish to return to idle, because no new drag
 * starts until then.
 */
package com.pullyorefreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tool.FactoryTools;

/**
 * 下拉刷新、上拉加载布局。XML里只放一个子控件（PullableListView或PullableGridView），
 * 刷新头和加载尾在代码里添加
 */
public class PullToRefreshLayout extends FrameLayout {
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

	private int state = IDLE;
	private OnRefreshListener listener;
	private View content;// 可拉动的子控件
	private TextView headView, footView;
	/**
	 * The header and footer heights are the release thresholds for this offset.
	 */
	private int pullY = 0;// 内容偏移：正为下拉，负为上拉
	private float lastY;
	private boolean dragging = false;
	private boolean loadpullUp = false;// 是否允许上拉加载

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = newText();
		footView = newText();
	}

	private TextView newText() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(14);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header and footer are added, so index 0 is the XML child; onLayout
		// places only this child, the header and the footer.
		content = getChildAt(0);
		int h = FactoryTools.dip2px(getContext(), 50);
		addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, h));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, h));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 是否允许上拉加载更多 */
	public void setLoadpullUp(boolean loadpullUp) {
		this.loadpullUp = loadpullUp;
	}

	/** 刷新结束（SUCCEED或FAIL） */
	public void refreshFinish(int refreshResult) {
		// A finish call made in any other state is ignored, so refreshFinish cannot end a load;
		// the result code is not used.
		if (state == REFRESHING) {
			setPull(0, IDLE);
		}
	}

	/** 加载结束（SUCCEED或FAIL） */
	public void loadmoreFinish(int refreshResult) {
		if (state == LOADING) {
			setPull(0, IDLE);
		}
	}

	private void setPull(int y, int newState) {
		pullY = y;
		state = newState;
		// Header height decides the wording: with a 100px header, pullY 60 shows 下拉刷新 and pullY
		// 100 shows 释放刷新.
		int h = headView.getMeasuredHeight();
		if (state == REFRESHING) {
			headView.setText("正在刷新");
		} else if (pullY > 0) {
			headView.setText(pullY >= h ? "释放刷新" : "下拉刷新");
		}
		footView.setText(state == LOADING ? "正在加载" : "上拉加载更多");
		// Asks for a new layout pass, because onLayout is what moves the three views to the new
		// pullY.
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While refreshing or loading, every touch goes straight to the child, so a second drag
		// cannot start.
		if (content == null || !(content instanceof Pullable) || state != IDLE) {
			return super.dispatchTouchEvent(ev);
		}
		Pullable pullable = (Pullable) content;
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Halving gives resistance: a 40px finger move shifts the content 20px. The int cast
			// truncates, so moves under 2px give 0 and cannot start a drag.
			int dy = (int) ((y - lastY) / 2);// 拉动阻力
			lastY = y;
			// A drag starts only in a direction the child allows; pulling up also needs
			// setLoadpullUp(true).
			if (!dragging && ((dy > 0 && pullable.canPullDown())
					|| (dy < 0 && loadpullUp && pullable.canPullUp()))) {
				dragging = true;
				// A copied ACTION_CANCEL goes to the child once so it drops its press. The moves
				// and the release that follow in this drag are consumed here and never reach the
				// child.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);// 取消子控件的点击
				cancel.recycle();
			}
			if (dragging) {
				int ny = pullY + dy;
				// One step stops at 0 instead of crossing it: pullY 30 with dy -50 gives 0, not
				// -20. The next move starts from 0 and may go to the other side.
				if ((pullY > 0 && ny < 0) || (pullY < 0 && ny > 0)) {
					ny = 0;// 不越过原位
				}
				// The state stays IDLE while the finger is down, which keeps this method handling
				// the drag.
				setPull(ny, IDLE);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a pull down at least the header height snaps to exactly that height, a
			// pull up at least the footer height snaps to minus it, and a shorter pull springs
			// back to 0.
			if (dragging) {
				dragging = false;
				if (pullY >= headView.getMeasuredHeight()) {
					setPull(headView.getMeasuredHeight(), REFRESHING);
					// The state changes before the listener runs, so a listener that calls
					// refreshFinish at once still returns the layout to idle.
					if (listener != null) listener.onRefresh(this);
				} else if (-pullY >= footView.getMeasuredHeight()) {
					setPull(-footView.getMeasuredHeight(), LOADING);
					if (listener != null) listener.onLoadMore(this);
				} else {
					setPull(0, IDLE);
				}
				// The release is consumed, so the child gets no click from the drag.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (content == null) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		int w = right - left;
		int ch = content.getMeasuredHeight();
		// Every view is placed relative to pullY. With pullY -100, a content height of 800 and a
		// 100px footer, the content covers -100..700 and the footer 700..800.
		content.layout(0, pullY, w, pullY + ch);
		headView.layout(0, pullY - headView.getMeasuredHeight(), w, pullY);
		footView.layout(0, pullY + ch, w, pullY + ch + footView.getMeasuredHeight());
	}

	/** 刷新、加载回调 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** 子控件是否到顶、到底 */
	public interface Pullable {
		boolean canPullDown();

		boolean canPullUp();
	}
}
