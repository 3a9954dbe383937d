/*
 * Changes the login password. The submit button checks the new password locally, then getUpdate
 * posts the MD5 of the old and new passwords to member/updatepassword. On reply, the MD5 of the
 * new password replaces "password" in the "login" shared preferences, a toast is shown and the
 * screen closes. Nothing is stored unless the request reaches onReply.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.tool.HttpUtils;
import com.tool.MD5;
import com.tool.ReplyHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码：原密码、新密码输入两次；成功后记住的密码随之更新，自动登录照常
 */
public class PasswordUpdateActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordupdate);
		((TextView) findViewById(R.id.txt_titiles)).setText("修改密码");
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		final EditText edit_oldpwd = (EditText) findViewById(R.id.edit_oldpwd);
		final EditText edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		final EditText edit_pwds = (EditText) findViewById(R.id.edit_pwds);
		findViewById(R.id.but_sub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = edit_pwd.getText().toString().trim();
				// Length is counted after trimming, so " 12345 " is 5 characters and is rejected;
				// the old password is not checked here, only hashed.
				if (pwd.length() < 6) {
					Toast.makeText(getApplicationContext(), "新密码至少6位", Toast.LENGTH_SHORT).show();
				} else if (!pwd.equals(edit_pwds.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					// Both inputs are trimmed before hashing in the same way the new password was
					// validated, so the hash sent is the hash of exactly what passed the checks.
					getUpdate(MD5.md5crypt(edit_oldpwd.getText().toString().trim()), MD5.md5crypt(pwd));
				}
			}
		});
	}

	private void getUpdate(String oldpwd, final String pwd) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		parms.put("oldpassword", oldpwd);
		parms.put("password", pwd);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/updatepassword",
				new ReplyHandler(this, MyProgressDialog.MyLoadShowDialog(this, null)) {
					protected void onReply(Map<String, String> mapjson) {
						// pwd is already the MD5 digest, so the preference holds the hash rather
						// than the typed text; commit writes synchronously before finish runs.
						getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("password", pwd).commit();
						Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}, this);
	}
}
