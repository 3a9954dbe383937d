/*
 * Shows the member's account screen: it fetches the current balance from "member/info" and wires
 * rows that open the recharge, withdrawal, balance-detail and pay-password screens.
 * HttpUtils.sendGetMessage hands the reply string to a Handler. The Handler hides the spinner,
 * parses a flat JSON map, and writes the balance both to the label and into the shared
 * MainActivity.maplogin. The fetch runs in onCreate and again in onRestart. The pay-password
 * prompt depends on the "issetpaypassword" entry of that shared map, compared as the string
 * "false".
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyRadioButton;
import com.braberia.WpPayPassword;
import com.tool.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账户管理
 */
public class MyAccountActivity extends Activity {
	private Dialog MyLoadDialog;// 加载提示框

	private ProgressBar pr_bar;// 加载中
	private TextView txt_balance;// 余额
	private WpPayPassword wppd;// 密码输入框
	private WpPayPassword newwpp;// 再次输入密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);

		// 标题设置
		((TextView) findViewById(R.id.txt_titiles)).setText("我的账户");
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
		// 加载中
		pr_bar = (ProgressBar) findViewById(R.id.pr_bar);
		// 余额
		txt_balance = (TextView) findViewById(R.id.txt_balance);
		// 充值
		MyRadioButton mrb = (MyRadioButton) findViewById(R.id.txt_recharge);
		mrb.setSelectIco(R.drawable.payment_4, 35, 35);
		// 提现
		mrb = (MyRadioButton) findViewById(R.id.txt_tixian);
		mrb.setSelectIco(R.drawable.payment_5, 35, 35);
	
		// 充值
		findViewById(R.id.lin_recharge).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(MyAccountActivity.this,
								MyAccountRechargeActivity.class);
						startActivity(intent);

						overridePendingTransition(R.anim.push_out_right,
								R.anim.push_out_left);
					}
				});
		// 提现
		findViewById(R.id.lin_tixian).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountActivity.this,
						MyAccountWithdrawalsActivity1.class);

				startActivity(intent);

				overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
			}
		});
		// 未设置支付密码时显示提示
		txt_typeupdates = (TextView) findViewById(R.id.txt_typeupdates);
		// Requires maplogin to hold "issetpaypassword"; get returns null for a missing key and
		// equals would then throw.
		if (MainActivity.maplogin.get("issetpaypassword").equals("false")) {
			txt_typeupdates.setVisibility(View.VISIBLE);
		}
		// 余额明细
		findViewById(R.id.rel_i1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountActivity.this,
						MyAccountBalanceActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
			}
		});
		wppd = new WpPayPassword(MyAccountActivity.this);
		findViewById(R.id.rel_i2).setOnClickListener(new View.OnClickListener() {// 支付密码设置

					@Override
					public void onClick(View v) {
						// Any value other than "false" counts as already set and opens the change
						// screen. "false" opens the setup screen with a three-entry title array
						// whose last two entries are empty.
						if (!(MainActivity.maplogin.get("issetpaypassword").equals("false"))) {
							Intent intent = new Intent(MyAccountActivity.this,PayPasswordActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
						} else {
						Intent	intent = new Intent(MyAccountActivity.this,PayPasswordSetActivity.class);
							intent.putExtra("strtype", new String[]{"设置支付密码",
									"", ""});
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);

						}
					}
				});

		// 调用数据接口
		getLoadDate();

	}
	
	
	/**
	 * 去异步获取数据
	 */
	private void getLoadDate() {

		// Each call builds a new Handler bound to the calling thread's looper, so handleMessage
		// runs on the UI thread when called from onCreate or onRestart.
		final Gson gson = new Gson();

		// 数据回调处理
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				try {

					String returnstr = (String) msg.obj;
					// Visibility is restored first, so the spinner goes away on the "exception"
					// path as well as on success.
					txt_balance.setVisibility(View.VISIBLE);
					pr_bar.setVisibility(View.GONE);

					// The literal reply "exception" is treated as a failed request: it gets the
					// generic toast and JSON parsing is skipped.
					if (returnstr.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					// Gson can only fill a flat string map; a nested object in the reply throws,
					// and the catch below shows the exceptions toast.
					Map<String, String> mapdata = gson.fromJson(returnstr,
							new TypeToken<Map<String, String>>() {
							}.getType());

					// An empty "error" value means success. The balance is shown and cached only
					// if the login map already holds a balance.
					if (mapdata.get("error").length() == 0) {
						if (MainActivity.maplogin.get("balance") != null) {
							// For example, a balance of "12.50" displays as "12.50元"; the cached
							// copy lets later reads of maplogin see the fresh figure.
							txt_balance.setText((mapdata.get("balance"))
									+ "元");
							MainActivity.maplogin.put("balance",
									mapdata.get("balance"));
						}

					} else {
						Toast.makeText(getApplicationContext(),
								mapdata.get("error"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					// Also catches a reply without an "error" key, since calling length() on null
					// throws here.
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
				}

				super.handleMessage(msg);
			}

		};

		// INVISIBLE keeps the label's layout space while the spinner shows, until the Handler
		// swaps them back.
		txt_balance.setVisibility(View.INVISIBLE);
		pr_bar.setVisibility(View.VISIBLE);
		// 去获取数据
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));

		HttpUtils.sendGetMessage(parms, HttpUtils.path + "member/info",
				mHandler, this);

	}

	/**
	 * Fields are needed because ACTION_DOWN and ACTION_UP arrive in separate dispatch calls: x1/y1
	 * hold the down point, x2/y2 the up point.
	 */
	float y1;
	float y2;
	float x1;
	float x2;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean b = true;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();
			y2 = ev.getY();
			// Down at (100,300) and up at (180,320) gives dx 80 > 50 and dy 20 within ±50, so the
			// screen closes. Up at (180,380) gives dy 80, which is not a swipe. A dx of exactly 50
			// does not count.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,
						R.anim.push_in_left);
				// Returning here skips super, so views under the finger never receive this
				// ACTION_UP.
				return b;
			}
		}
		b = super.dispatchTouchEvent(ev);

		return b;

	}

	/**
	 * Static, so it is shared by every instance; onRestart empties it each time this screen
	 * returns to the front.
	 */
	public static List<Activity> lisconext = new ArrayList<Activity>();
	private TextView txt_typeupdates;// 是否设置提示

	// 重新加载余额
	@Override
	protected void onRestart() {
		// Together with the check after the reload, this shows the prompt when the flag is "false"
		// and hides it otherwise. A password set on another screen therefore clears the prompt on
		// return.
		if (MainActivity.maplogin.get("issetpaypassword").equals("false")) {
			txt_typeupdates.setVisibility(View.VISIBLE);
		}
		// Reloads the balance so that changes made on the screens opened from here show up on
		// return.
		getLoadDate();
		lisconext.clear();
		if (!MainActivity.maplogin.get("issetpaypassword").equals("false")) {
			txt_typeupdates.setVisibility(View.GONE);
		}
		super.onRestart();
	}

}
