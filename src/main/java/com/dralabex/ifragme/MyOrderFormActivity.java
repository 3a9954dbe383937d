package com.dralabex.ifragme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderFormActivity extends Activity {
	public static List<Activity> formActivity = new ArrayList<Activity>();//打开的订单界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt_titiles = new TextView(this);
		txt_titiles.setText("我的订单");
		setContentView(txt_titiles);
	}
}
