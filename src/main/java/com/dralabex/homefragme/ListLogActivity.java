package com.dralabex.homefragme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 浏览历史
 */
public class ListLogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt_titiles = new TextView(this);
		txt_titiles.setText("浏览历史");
		setContentView(txt_titiles);
	}
}
