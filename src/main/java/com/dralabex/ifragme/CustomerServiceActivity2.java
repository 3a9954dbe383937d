package com.dralabex.ifragme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 退换货
 */
public class CustomerServiceActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt_titiles = new TextView(this);
		txt_titiles.setText("退换货");
		setContentView(txt_titiles);
	}
}
