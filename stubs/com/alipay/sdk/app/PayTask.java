// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android): the real one hands the
// order string to the Alipay app or, without it, to Alipay's web pages, which can't be had here.
// payV2 blocks like the real call and answers with a result map (resultStatus, result, memo):
// "4000" when the order string lacks out_trade_no or total_amount, else "6001" (the user left the
// payment) unless a test called setPaid(true), then "9000" (paid), after telling the shop stand-in,
// as Alipay tells the shop server, that out_trade_no was paid with total_amount.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import shopstub.ShopStub;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static boolean paid;

	/**
	 * The activity is ignored here; the real PayTask uses it to open Alipay's payment screens.
	 */
	public PayTask(Activity activity) {
	}

	/** Tests only: whether the next payments are made (true) or left (false, the default). */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		String biz = "";
		for (String kv : orderInfo.split("&"))
			if (kv.startsWith("biz_content="))
				try {
					biz = URLDecoder.decode(kv.substring(12), "UTF-8");
				} catch (Exception e) {
					biz = kv;
				}
		if (!biz.contains("\"out_trade_no\"") || !biz.contains("\"total_amount\"")) {
			result.put("resultStatus", "4000");
			result.put("memo", "订单信息错误");
		} else if (paid) {
			try {
				JSONObject trade = new JSONObject(biz);
				ShopStub.notifyPaid(trade.getString("out_trade_no"), trade.getString("total_amount"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			result.put("resultStatus", "9000");
			result.put("result", "{\"alipay_trade_app_pay_response\":" + biz + "}");
		} else {
			result.put("resultStatus", "6001");
			result.put("memo", "用户中途取消");
		}
		return result;
	}
}
