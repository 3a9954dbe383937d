package com.dralabex.ifragme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 收藏的宝贝
 */
public class BadyStateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt_titiles = new TextView(this);
		txt_titiles.setText("收藏的宝贝");
		setContentView(txt_titiles);
	}
}
