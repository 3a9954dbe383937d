package com.dralabex.ifragme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt_titiles = new TextView(this);
		txt_titiles.setText("确认订单");
		setContentView(txt_titiles);
	}
}
