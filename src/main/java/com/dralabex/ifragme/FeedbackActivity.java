/*
 * Takes free-text feedback and posts it with the logged-in member's id to feedback/add. On a
 * successful reply it thanks the member and closes the screen. Input that is empty after trimming
 * is rejected before any request is made, and the back button closes the screen with the slide-out
 * animation.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.tool.HttpUtils;
import com.tool.ReplyHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity {
	private Dialog MyLoadDialog;
	private EditText edi_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		((TextView) findViewById(R.id.txt_titiles)).setText("意见反馈");
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		edi_feedback = (EditText) findViewById(R.id.edi_feedback);
		findViewById(R.id.txt_sub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edi_feedback.getText().toString().trim();
				// Because of the trim, whitespace-only input counts as empty, e.g. "   " is
				// rejected.
				if (content.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				getSubmit(content);
			}
		});
	}

	/** 提交反馈 */
	private void getSubmit(String content) {
		// Created before the handler because ReplyHandler receives the dialog at construction.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		Handler mHandler = new ReplyHandler(this, MyLoadDialog) {
			// The map-taking onReply is the success hook used here; the screen closes only after
			// the server has accepted the feedback.
			protected void onReply(Map<String, String> mapjson) {
				Toast.makeText(getApplicationContext(), "感谢您的反馈", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		// Reads MainActivity.maplogin directly, so this screen needs a logged-in member. Unlike
		// MyOrderFormActivity.memberid(), there is no fallback.
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		parms.put("content", content);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "feedback/add", mHandler, this);
	}
}
