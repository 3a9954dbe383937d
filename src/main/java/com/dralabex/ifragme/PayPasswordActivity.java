/*
 * Verifies the current payment password before it can be changed. Tapping txt_send opens the
 * WpPayPassword pad; the entry, taken from the clicked view's tag, is hashed with MD5 and posted
 * to member/checkpaypassword. When the server accepts it, this activity is queued in
 * MyAccountActivity.lisconext and PayPasswordSetActivity is started with the verified hash. The
 * set screen can then send that hash as the old password and close this screen when it finishes.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberia.MyProgressDialog;
import com.braberia.WpPayPassword;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.tool.HttpUtils;
import com.tool.MD5;
import com.tool.ReplyHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改支付密码：先验证原支付密码，再到设置页输入新密码
 */
public class PayPasswordActivity extends Activity {
	private Dialog MyLoadDialog;// 加载提示框
	/**
	 * One pad instance serves every attempt; it is created in onCreate before txt_send can be
	 * tapped and is closed from the reply handler.
	 */
	private WpPayPassword wpp;// 密码输入框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypassword);
		((TextView) findViewById(R.id.txt_titiles)).setText("修改支付密码");
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		((TextView) findViewById(R.id.txt_hint)).setText("请输入原支付密码，以验证身份");
		wpp = new WpPayPassword(this);
		findViewById(R.id.txt_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wpp.ShowPayPwd(getWindow().getDecorView(), new OnClickListener() {
					public void onClick(View v) {
						checkPayPwd(MD5.md5crypt((String) v.getTag()));
					}
				}, "输入原支付密码");
			}
		});
	}

	private void checkPayPwd(final String md5pwd) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在验证密码...");
		Handler handler = new ReplyHandler(this, MyLoadDialog) {
			// Closes the pad for every reply, accepted or not, before the base ReplyHandler
			// handles the message.
			public void handleMessage(Message msg) {
				wpp.ClosePayPwd();
				super.handleMessage(msg);
			}

			protected void onReply(Map<String, String> mapdata) {
				MyAccountActivity.lisconext.add(PayPasswordActivity.this);// 设置完成后一并关闭
				Intent intent = new Intent(PayPasswordActivity.this, PayPasswordSetActivity.class);
				// Index 0 becomes the next screen's title, index 1 carries the verified hash that
				// is sent there as "oldpwd", and index 2 is left empty.
				intent.putExtra("strtype", new String[] { "修改支付密码", md5pwd, "" });
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		parms.put("pwd", md5pwd);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/checkpaypassword", handler, this);
	}
}
