package com.dralabex.registered;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 注册
 */
public class RegisteredActivity1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt_titiles = new TextView(this);
		txt_titiles.setText("注册");
		setContentView(txt_titiles);
	}
}
