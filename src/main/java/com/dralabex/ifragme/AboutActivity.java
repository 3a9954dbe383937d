package com.dralabex.ifragme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于我们
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt_titiles = new TextView(this);
		txt_titiles.setText("关于我们");
		setContentView(txt_titiles);
	}
}
