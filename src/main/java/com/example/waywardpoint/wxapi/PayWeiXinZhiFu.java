package com.example.waywardpoint.wxapi;

import android.app.Activity;
import android.app.Dialog;

/**
 * 微信支付
 */
public class PayWeiXinZhiFu {
	private Activity activity;

	public PayWeiXinZhiFu(Activity activity) {
		this.activity = activity;
	}

	public void PayWeiXinOrder(Dialog dialog, String tradeId, String price) {
		dialog.dismiss();
	}

	public void PayWeiXinOrder() {
	}
}
