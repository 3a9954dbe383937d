/*
 * Sets a new payment password. The "strtype" array from the intent supplies the title and the old
 * password hash. The pad is shown twice and both entries must match, then setPayPwd posts the MD5
 * of the new password with the old hash to member/setpaypassword. On success, the
 * "issetpaypassword" flag is written into the login cache, and also into the persisted "登录" map
 * and its file when that map exists. Every activity in MyAccountActivity.lisconext is then
 * finished along with this one.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.braberia.WpPayPassword;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.MD5;
import com.tool.ReplyHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置支付密码："strtype" [0]标题，[1]已验证的原支付密码（md5，首次设置时为""），[2]未用
 */
public class PayPasswordSetActivity extends Activity {
	private Dialog MyLoadDialog;// 加载提示框
	private WpPayPassword wpp;// 密码输入框
	private String[] strtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypassword);
		// onCreate needs this extra with at least two entries, since [0] becomes the title and [1]
		// is later sent as oldpwd.
		strtype = getIntent().getStringArrayExtra("strtype");
		((TextView) findViewById(R.id.txt_titiles)).setText(strtype[0]);
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		((TextView) findViewById(R.id.txt_hint)).setText("请设置6位数字支付密码，用于余额支付和提现");
		wpp = new WpPayPassword(this);
		findViewById(R.id.txt_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wpp.ShowPayPwd(getWindow().getDecorView(), new OnClickListener() {
					public void onClick(View v) {
						final String pwd = (String) v.getTag();
						// 再次输入
						wpp.ShowPayPwd(getWindow().getDecorView(), new OnClickListener() {
							public void onClick(View v) {
								// Compares the raw entries; on a mismatch the pad is closed and
								// the user must tap txt_send again to start over from the first
								// entry.
								if (!pwd.equals(v.getTag())) {
									wpp.ClosePayPwd();
									Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
									return;
								}
								setPayPwd(pwd);
							}
						}, "再次输入支付密码");
					}
				}, "输入支付密码");
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void setPayPwd(String pwd) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		Handler handler = new ReplyHandler(this, MyLoadDialog) {
			public void handleMessage(Message msg) {
				wpp.ClosePayPwd();
				super.handleMessage(msg);
			}

			protected void onReply(Map<String, String> mapdata) {
				// 登录缓存里记下已设置支付密码
				MainActivity.maplogin.put("issetpaypassword", "true");
				if (MainActivity.mapobject != null && MainActivity.mapobject.get("登录") != null) {
					((Map<String, String>) MainActivity.mapobject.get("登录")).put("issetpaypassword", "true");
					FactoryTools.getWriteObject(MainActivity.mapobject, MainActivity.path);
				}
				Toast.makeText(getApplicationContext(), "支付密码设置成功", Toast.LENGTH_SHORT).show();
				// Finishes the screens queued in lisconext, such as the verification page, so the
				// user returns past them to where the change began.
				for (Activity a : MyAccountActivity.lisconext) {// 修改时先打开的验证页
					a.finish();
				}
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		// Only the new password is hashed here; strtype[1] is already a hash, or an empty string
		// on first setup.
		parms.put("pwd", MD5.md5crypt(pwd));
		parms.put("oldpwd", strtype[1]);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/setpaypassword", handler, this);
	}
}
