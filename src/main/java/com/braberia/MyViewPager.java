/*
 * ViewPager with two switches: noScroll stops swipe paging by refusing touch events, and noSmooth
 * drops the animation from setCurrentItem(int). Both start false, so it acts as a plain ViewPager
 * until set.
 */
package com.braberia;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动的ViewPager
 */
public class MyViewPager extends ViewPager {
	private boolean noScroll = false;// 是否禁止滑动
	private boolean noSmooth = false;// 切换页面时是否去掉滑动动画

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true时禁止手势滑动，setCurrentItem仍可切换 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/** true时setCurrentItem直接跳到目标页，不带滑动动画 */
	public void SetNomScroller(boolean noSmooth) {
		this.noSmooth = noSmooth;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, !noSmooth);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here and in onInterceptTouchEvent leaves touches to child views while
		// the pager never pages by swipe.
		return !noScroll && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !noScroll && super.onInterceptTouchEvent(ev);
	}
}
