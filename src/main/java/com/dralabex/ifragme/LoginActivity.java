/*
 * Logs a user in with a phone number and password and caches the result for the rest of the app.
 * The two text watchers enable the login button only for plausible input, and the button hands the
 * trimmed number and MD5-hashed password to getMangLogin. That method posts them to the
 * member/login endpoint and receives the reply on a Handler. On success it saves the credentials
 * to the "login" preferences and the reply into MainActivity.mapobject, then a second Handler adds
 * the avatar and closes the screen. The static phones field is read back as the prefilled number
 * and is rewritten before the registration screen opens.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.registered.RegisteredActivity1;
import com.dralabex.waywardpoint.IFragment;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.ImageLoader;
import com.tool.MD5;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
	private EditText edit_user, edit_pwd,selectedit;
	public Dialog dialogs;
	private SharedPreferences.Editor editor;
	private Dialog MyLoadDialog;
	private ImageLoader imgload = new ImageLoader();
	/**
	 * Shared through the class, not the instance; it holds the saved user on start and is
	 * overwritten by the two registration links.
	 */
	public static String phones;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final SharedPreferences preferences =  getSharedPreferences("login", Context.MODE_PRIVATE);
		editor=preferences.edit();
		final Button but_login=(Button) findViewById(R.id.but_login);
		edit_user = (EditText) findViewById(R.id.edit_user);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		
		// Trimmed so a saved number with stray spaces still counts as 11 characters for the button
		// check.
		phones=preferences.getString("user", "").trim();
		// Login is enabled only for an 11-digit phone number and a password of at least 6 characters
		edit_user.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String edi_phone=edit_user.getText().toString();
				String edit_pwds=edit_pwd.getText().toString();
				if (edi_phone.length()==11&&edit_pwds.length()>=6) {
					but_login.setBackgroundResource(R.drawable.but_shapes);
					but_login.setEnabled(true);
				}else {
					but_login.setBackgroundResource(R.drawable.but_grshapes);
					but_login.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		
		// Same rule as the user watcher, so typing in either field re-evaluates both lengths.
		edit_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String edi_phone=edit_user.getText().toString();
				String edit_pwds=edit_pwd.getText().toString();
				if (edi_phone.length()==11&&edit_pwds.length()>=6) {
					but_login.setBackgroundResource(R.drawable.but_shapes);
					but_login.setEnabled(true);
				}else {
					but_login.setBackgroundResource(R.drawable.but_grshapes);
					but_login.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		// Set after both watchers are attached so a saved 11-digit number fires onTextChanged and
		// the button state is computed; the button stays disabled until the password also reaches
		// 6 characters.
		edit_user.setText(phones);
		but_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String txt_user = edit_user.getText().toString().trim();
				final String txt_pwd = edit_pwd.getText().toString().trim();
				if (!HttpUtils.isConnecting(LoginActivity.this)) {
					Toast.makeText(getApplicationContext(), R.string.exception,
							Toast.LENGTH_SHORT).show();
				} else {
					// The password is hashed here, so getMangLogin, the request and the saved
					// preference all see only the hash.
					getMangLogin(txt_user, MD5.md5crypt(txt_pwd));

				}
			}
		});
		
		((TextView)findViewById(R.id.txt_regs)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The registration screen is opened with this fixed marker instead of a number,
				// unlike the other link below, which passes the typed number.
				phones="注册";
				Intent intent=new Intent(LoginActivity.this, RegisteredActivity1.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				finish();
			}
		});
		
		((TextView)findViewById(R.id.txt_wang)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phones=edit_user.getText().toString().trim();
				Intent intent=new Intent(LoginActivity.this, RegisteredActivity1.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				finish();
			}
		});
		
		((TextView) findViewById(R.id.txt_titiles)).setText("登录");
		findViewById(R.id.image_returns).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

	}

	

	/**
	 * Expects to run on the UI thread: both Handlers bind to its looper, so the reply and the
	 * avatar step run after onClick returns, in queue order.
	 */
	protected void getMangLogin(final String txt_user, final String txt_pwd) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		// Loads the shared map first, because both handlers below put into it without a null
		// check.
		if (MainActivity.mapobject==null) {
			MainActivity.getMapObject();
		}
		// Stores the downloaded avatar and finishes the login
		final Handler handhead = new Handler() {
			public void handleMessage(Message msg) {
				if (MyLoadDialog != null) {
					MyLoadDialog.dismiss();
				}
				MainActivity.mapobject.put("head", FactoryTools.getbyte((Bitmap) msg.obj));
				FactoryTools.getWriteObject(MainActivity.mapobject, MainActivity.path);
				MainActivity.maplogin=(Map<String, String>) MainActivity.mapobject.get("登录");
				IFragment.getRefLogin();
				finish();
				super.handleMessage(msg);
			}
		};
		final Gson gson = new Gson();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					final String result = msg.obj.toString();
					// "exception" is the marker this code expects from HttpUtils in place of a
					// body when the request fails.
					if (result.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception,
								Toast.LENGTH_SHORT).show();
						if (MyLoadDialog != null) {
							MyLoadDialog.dismiss();
						}
						return;
					}
					final Map<String, String> mapjson = gson.fromJson(result,
							new TypeToken<Map<String, String>>() {
							}.getType());
					// A non-empty "error" means bad credentials; if the key is missing the call
					// throws and the catch block shows the generic error instead.
					if (!mapjson.get("error").equals("")) {
						Toast.makeText(getApplicationContext(), "密码或用户名错误",
								Toast.LENGTH_SHORT).show();
						if (MyLoadDialog != null) {
							MyLoadDialog.dismiss();
						}
						return;
					} else {
						if (mapjson.get("head")!=null&&mapjson.get("head").length()!=0) {
							
							// Downloads the avatar off the UI thread; handhead receives the Bitmap
							// and finishes the login.
							new Thread() {
								public void run() {
									Message msg = new Message();
									msg.obj = imgload.loadImageFromInternet(mapjson.get("head"));
									handhead.sendMessage(msg);
									this.interrupt();
								};
							}.start();
						}
					
							// The saved password is the hash, and this number prefills the user
							// field next time.
							editor.putString("user", txt_user);
							editor.putString("password", txt_pwd);
							editor.commit();
							MainActivity.mapobject.put("登录", mapjson);
							FactoryTools.getWriteObject(MainActivity.mapobject, MainActivity.path);
							MainActivity.maplogin=mapjson;
							if (mapjson.get("head")==null||mapjson.get("head").length()==0) handhead.sendMessage(new Message());// no head image: finish the login at once
						
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions,
							Toast.LENGTH_SHORT).show();
					if (MyLoadDialog != null) {
						MyLoadDialog.dismiss();
					}
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("mobile", txt_user);
		parms.put("password", txt_pwd);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/login",
				handler, this);
	}

}
