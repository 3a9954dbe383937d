/*
 * Detail screen for one balance transaction. It receives the tapped row's map under "mapbrand" and
 * requests "trade/detail" with that row's tradeid and the member id from the shared login map. The
 * reply is only written to the log; no view shows it. A rightward swipe closes the screen with the
 * same rule as the list screens.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.tool.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 明细详情
 */
public class MyAccountBalanceDetailsActivity extends Activity {

	 //单个明细数据
	Map<String, String> mapdata;//传入过来的
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccuntbalancedetails);
		// Launching without the "mapbrand" extra leaves mapdata null, and getLoadDate would then
		// throw on mapdata.get.
		mapdata = (Map<String, String>) getIntent().getSerializableExtra(
				"mapbrand");

		// 标题设置
		((TextView) findViewById(R.id.txt_titiles)).setText("明细详情");
		// 返回
		((ImageView) findViewById(R.id.image_returns))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
		
		// 调用数据接口
		getLoadDate();
	}

	
	/**
	 * 去异步获取数据
	 */
	private void getLoadDate() {

		final Gson gson = new Gson();

		// 数据回调处理
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				try {

					// Each reply, including an "exception" marker, is logged at error level and
					// not parsed.
					String returnstr = (String) msg.obj;
					Log.e("资金变动详细记录", returnstr);

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
				}

				super.handleMessage(msg);
			}

		};

		// 去获取数据
		Map<String, String> parms = new HashMap<String, String>();
		// Identifies the transaction by the "tradeid" copied from the tapped list row.
		parms.put("tradeid", mapdata.get("tradeid"));
		parms.put("userid", MainActivity.maplogin.get("memberid"));

		HttpUtils.sendGetMessage(parms, HttpUtils.path + "trade/detail",
				mHandler, this);

	}
	
	
	
	
	///////////////////////////////////右滑关闭代码/////////////////////////////////////
	float y1;
	float y2;
	float x1;
	float x2;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean b=true;
		if (ev.getAction()==MotionEvent.ACTION_DOWN) {
			x1=ev.getX();
			y1=ev.getY();
		}
		if (ev.getAction()==MotionEvent.ACTION_UP) {
			x2=ev.getX();
			y2=ev.getY();
			// Closes on more than 50 pixels rightward with less than 50 vertical drift, and skips
			// super for that ACTION_UP.
			if (x2-x1>50&&y1-y2<50&&y2-y1<50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);	
				return b;
			}
		}
		b=super.dispatchTouchEvent(ev);
		
		return b;
		
	}

}
