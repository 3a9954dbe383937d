/*
 * A ScrollView that keeps the context-and-attributes constructor, so it can be inflated from XML,
 * and adds no behavior of its own.
 */
package com.myscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 商品详情第一页的滚动视图（商品详情页只声明了此类型的字段）
 */
public class YsnowScrollViewPageOne extends ScrollView {

	public YsnowScrollViewPageOne(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
