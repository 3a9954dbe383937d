/*
 * Reuses the login screen for registration or password reset. The mode is taken from
 * LoginActivity.phones before super.onCreate rewrites it, and the login button is rebound to
 * getRegister. The entered password is MD5-hashed and posted with the mobile number to
 * member/register or member/resetpassword. On reply, getMangLogin logs in with the same number and
 * hash.
 */
package com.dralabex.registered;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braberia.MyProgressDialog;
import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.tool.HttpUtils;
import com.tool.MD5;
import com.tool.ReplyHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册；LoginActivity.phones不是"注册"时为找回密码（带入输入的手机号）。
 * 与登录同一界面、同样的输入规则，成功后按登录流程登录。
 */
public class RegisteredActivity1 extends LoginActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final String phone = phones;// LoginActivity.onCreate会改写phones
		super.onCreate(savedInstanceState);
		// Any value other than "注册" selects reset mode, and that value is pre-filled as the phone
		// number.
		final boolean reg = "注册".equals(phone);
		final EditText edit_user = (EditText) findViewById(R.id.edit_user);
		final EditText edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_user.setText(reg ? "" : phone);
		((TextView) findViewById(R.id.txt_titiles)).setText(reg ? "注册" : "找回密码");
		findViewById(R.id.txt_regs).setVisibility(View.GONE);
		findViewById(R.id.txt_wang).setVisibility(View.GONE);
		Button but_login = (Button) findViewById(R.id.but_login);
		but_login.setText(reg ? "注册" : "重置密码");
		if (!reg)
			edit_pwd.setHint("请输入新密码（至少6位）");
		// Replacing the listener discards the one LoginActivity set, so the button now sends the
		// register or reset request instead of logging in.
		but_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getRegister(reg ? "member/register" : "member/resetpassword",
						edit_user.getText().toString().trim(),
						MD5.md5crypt(edit_pwd.getText().toString().trim()));
			}
		});
	}

	/** 注册或重置密码，成功后登录 */
	private void getRegister(String url, final String txt_user, final String txt_pwd) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("mobile", txt_user);
		parms.put("password", txt_pwd);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + url,
				new ReplyHandler(this, MyProgressDialog.MyLoadShowDialog(this, null)) {
					protected void onReply(Map<String, String> mapjson) {
						getMangLogin(txt_user, txt_pwd);
					}
				}, this);
	}
}
