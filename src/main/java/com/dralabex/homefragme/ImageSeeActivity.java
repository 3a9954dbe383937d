package com.dralabex.homefragme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 查看大图
 */
public class ImageSeeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt_titiles = new TextView(this);
		txt_titiles.setText("查看大图");
		setContentView(txt_titiles);
	}
}
