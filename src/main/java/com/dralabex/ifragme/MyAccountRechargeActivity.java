/*
 * Tops up the member's balance. The amount is checked, then trade/recharge is posted with member,
 * money and payway. From the reply, the returned rechargeid and the typed amount string are handed
 * to PayZhiFuBao or PayWeiXinZhiFu, depending on fangshi. The outcome comes back through the
 * static MainActivity.orderid: it is reset on create, and onRestart, which runs when the payment
 * screen returns here, treats 0 as paid.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.dralabex.payzhifubao.PayZhiFuBao;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.example.waywardpoint.wxapi.PayWeiXinZhiFu;
import com.tool.HttpUtils;
import com.tool.ReplyHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值：先在服务器生成充值记录（rechargeid），再交给支付宝或微信支付
 */
public class MyAccountRechargeActivity extends Activity {
	private Dialog MyLoadDialog;// 加载提示框
	private EditText edi_money;// 充值金额
	private String fangshi = "2";// 1支付宝,2微信

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountrecharge);
		MainActivity.orderid = -1;// 支付成功时被置为0
		((TextView) findViewById(R.id.txt_titiles)).setText("充值");
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		edi_money = (EditText) findViewById(R.id.edi_money);
		final ImageView txt_weixin = (ImageView) findViewById(R.id.txt_weixin);// 微信
		final ImageView txt_zhifubao = (ImageView) findViewById(R.id.txt_zhifubao);// 支付宝
		OnClickListener payway = new OnClickListener() {// 选择支付方式
			@Override
			public void onClick(View v) {
				// rel_i2 selects "1" and any other caller, here rel_i1, selects "2"; the chosen
				// method's image becomes select_2_2 and the other reverts to select_2.
				fangshi = v.getId() == R.id.rel_i2 ? "1" : "2";
				txt_weixin.setImageResource(fangshi.equals("2") ? R.drawable.select_2_2 : R.drawable.select_2);
				txt_zhifubao.setImageResource(fangshi.equals("1") ? R.drawable.select_2_2 : R.drawable.select_2);
			}
		};
		findViewById(R.id.rel_i1).setOnClickListener(payway);
		findViewById(R.id.rel_i2).setOnClickListener(payway);
		// 确认充值
		findViewById(R.id.txt_zhifsend).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = edi_money.getText().toString().trim();
				// A parse failure leaves price at 0, so empty or non-numeric input hits the same
				// toast as zero or negative amounts. E.g. "abc" is rejected, and "0.5" passes with
				// the trimmed text "0.5" sent, not the float.
				float price = 0;
				try {
					price = Float.parseFloat(money);
				} catch (NumberFormatException e) {
				}
				if (price <= 0) {
					Toast.makeText(getApplicationContext(), "请输入充值金额", Toast.LENGTH_SHORT).show();
					return;
				}
				getRecharge(money);
			}
		});
	}

	/** 生成充值记录，再去支付 */
	private void getRecharge(final String money) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		Handler handler = new ReplyHandler(this, MyLoadDialog) {
			protected void onReply(Map<String, String> mapdata) {
				if (fangshi.equals("1")) {// 支付宝
					new PayZhiFuBao(MyAccountRechargeActivity.this).pay("账户充值", mapdata.get("rechargeid"), money);
				} else {// 微信
					// Only the second branch stores a new dialog here; keeping it in the field
					// lets onRestart dismiss it after returning from payment.
					MyLoadDialog = MyProgressDialog.MyLoadShowDialog(MyAccountRechargeActivity.this, "正在生成支付订单，请稍等....");
					new PayWeiXinZhiFu(MyAccountRechargeActivity.this).PayWeiXinOrder(MyLoadDialog, mapdata.get("rechargeid"), money);
				}
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		parms.put("money", money);
		parms.put("payway", fangshi);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "trade/recharge", handler, this);
	}

	// 支付页面返回
	@Override
	protected void onRestart() {
		// Closes whichever dialog the field last held, whether the request dialog or the one
		// opened for PayWeiXinZhiFu.
		if (MyLoadDialog != null) {
			MyLoadDialog.dismiss();
		}
		// Any value other than 0, such as the -1 set on create, counts as not paid and keeps the
		// screen open for another attempt.
		if (MainActivity.orderid == 0) {// 已支付
			MainActivity.orderid = -1;// 从订单支付页来时，订单本身仍未支付
			Toast.makeText(getApplicationContext(), "充值成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		super.onRestart();
	}
}
