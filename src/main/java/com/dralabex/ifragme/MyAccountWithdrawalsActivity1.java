/*
 * Withdraws money from the member's balance. The balance cached in MainActivity.maplogin is
 * displayed, and the amount and account are checked against it. A member without a pay password is
 * sent to PayPasswordSetActivity. Otherwise the WpPayPassword popup is shown; its confirm listener
 * reads the entered password from the clicked view's tag and calls getTiXian. getTiXian posts the
 * MD5 of the password with the amount and account to trade/withdraw and, on success, writes the
 * returned balance back into maplogin.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * 提现：金额不超过余额，输入支付密码后由服务器从余额扣除
 */
public class MyAccountWithdrawalsActivity1 extends Activity {
	private Dialog MyLoadDialog;// 加载提示框
	private WpPayPassword wpp;// 支付密码输入框
	private EditText edi_money;// 提现金额
	private EditText edi_account;// 提现账户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountwithdrawals);
		((TextView) findViewById(R.id.txt_titiles)).setText("提现");
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		((TextView) findViewById(R.id.txt_balance)).setText("可提现余额：" + MainActivity.maplogin.get("balance") + "元");
		edi_money = (EditText) findViewById(R.id.edi_money);
		edi_account = (EditText) findViewById(R.id.edi_account);
		wpp = new WpPayPassword(this);
		// 确认提现
		findViewById(R.id.txt_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String money = edi_money.getText().toString().trim();
				final String account = edi_account.getText().toString().trim();
				// Unparsable input leaves price at 0 and gets the "请输入提现金额" toast.
				float price = 0;
				try {
					price = Float.parseFloat(money);
				} catch (NumberFormatException e) {
				}
				if (price <= 0) {
					Toast.makeText(getApplicationContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
				} else if (price > Float.parseFloat(MainActivity.maplogin.get("balance"))) {
					Toast.makeText(getApplicationContext(), "提现金额不能大于余额", Toast.LENGTH_SHORT).show();
				} else if (account.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入提现账户", Toast.LENGTH_SHORT).show();
				} else if (MainActivity.maplogin.get("issetpaypassword").equals("false")) {// 是否设置支付密码
					Intent intent = new Intent(MyAccountWithdrawalsActivity1.this, PayPasswordSetActivity.class);
					intent.putExtra("strtype", new String[] { "设置支付密码", "", "" });
					// This screen stays open, so the member can come back and retry after setting
					// the password.
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
					Toast.makeText(getApplicationContext(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
				} else {
					wpp.ShowPayPwd(getWindow().getDecorView(), new OnClickListener() {
						public void onClick(View v) {
							// Stored before getTiXian because getTiXian hands the field to
							// ReplyHandler at construction.
							MyLoadDialog = MyProgressDialog.MyLoadShowDialog(MyAccountWithdrawalsActivity1.this, "正在验证密码...");
							// WpPayPassword puts the entered password in the clicked view's tag as
							// a String.
							getTiXian(money, account, (String) v.getTag());
						}
					}, "输入支付密码");
				}
			}
		});
	}

	private void getTiXian(String money, String account, String pwd) {
		Handler handler = new ReplyHandler(this, MyLoadDialog) {
			// Closes the password popup on every reply, success or failure, before ReplyHandler's
			// own handling runs.
			public void handleMessage(Message msg) {
				wpp.ClosePayPwd();
				super.handleMessage(msg);
			}

			protected void onReply(Map<String, String> mapdata) {
				// Updates the cached balance so later screens reading maplogin show the amount
				// after the withdrawal.
				MainActivity.maplogin.put("balance", mapdata.get("balance"));
				Toast.makeText(getApplicationContext(), "提现成功", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		parms.put("money", money);
		parms.put("account", account);
		// Only the md5crypt hash of the password is put in the request.
		parms.put("pwd", MD5.md5crypt(pwd));
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "trade/withdraw", handler, this);
	}
}
