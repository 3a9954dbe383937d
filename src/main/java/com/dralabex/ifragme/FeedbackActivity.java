package com.dralabex.ifragme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt_titiles = new TextView(this);
		txt_titiles.setText("意见反馈");
		setContentView(txt_titiles);
	}
}
