/*
 * Shows the app label with the version from FactoryTools.getVersion, and a back button that closes
 * the screen with the slide transition.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.waywardpoint.R;
import com.tool.FactoryTools;

/**
 * 关于我们：应用名与版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.txt_titiles)).setText("关于我们");
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the exit uses these animations instead of the
				// default ones.
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		((TextView) findViewById(R.id.txt_version)).setText(getApplicationInfo().loadLabel(getPackageManager())
				+ "\nV" + FactoryTools.getVersion(this));
	}
}
