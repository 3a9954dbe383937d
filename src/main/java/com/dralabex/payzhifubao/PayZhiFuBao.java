package com.dralabex.payzhifubao;

import android.app.Activity;

/**
 * 支付宝支付
 */
public class PayZhiFuBao {
	private Activity activity;

	public PayZhiFuBao(Activity activity) {
		this.activity = activity;
	}

	public void pay(String subject, String tradeId, String price) {
	}
}
