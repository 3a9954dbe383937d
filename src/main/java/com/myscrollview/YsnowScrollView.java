/*
 * A ScrollView that only passes its context to the base class and adds no behavior.
 */
package com.myscrollview;

import android.content.Context;
import android.widget.ScrollView;

/**
 * 商品属性页的滚动视图
 */
public class YsnowScrollView extends ScrollView {

	public YsnowScrollView(Context context) {
		super(context);
	}
}
