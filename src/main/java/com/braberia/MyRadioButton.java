/*
 * Lets a caller place a drawable left of the RadioButton text at a size given in dp, converted to
 * pixels with FactoryTools.dip2px.
 */
package com.braberia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.tool.FactoryTools;

/**
 * 可指定图标大小的RadioButton
 */
public class MyRadioButton extends RadioButton {

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 把图标缩放到w×h（dp）后放在文字左边 */
	public void setSelectIco(int drawableRes, int w, int h) {
		Drawable d = getResources().getDrawable(drawableRes);
		d.setBounds(0, 0, FactoryTools.dip2px(getContext(), w), FactoryTools.dip2px(getContext(), h));
		// setCompoundDrawables draws with the bounds already set on the drawable, which is why
		// setBounds runs first.
		setCompoundDrawables(d, null, null, null);
	}
}
