/*
 * Starts an Alipay app payment. pay builds the alipay.trade.app.pay order string and runs
 * PayTask.payV2 on a new thread because that call blocks. The returned map is posted to a Handler
 * on the thread that called pay. Only resultStatus "9000" counts as success, which resets
 * MainActivity.orderid to 0; anything else just shows a toast.
 */
package com.dralabex.payzhifubao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dralabex.waywardpoint.MainActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 支付宝支付
 */
public class PayZhiFuBao {
	public static final String APPID = "YOUR_ALIPAY_APP_ID";// 支付宝应用ID
	private Activity activity;

	public PayZhiFuBao(Activity activity) {
		this.activity = activity;
	}

	/** 由交易号、标题和价格生成订单信息，交给支付宝；支付成功时MainActivity.orderid=0 */
	public void pay(String subject, String tradeId, String price) {
		final String orderInfo;
		try {
			// biz_content is a JSON object assembled by concatenation and then URL-encoded as a
			// whole, as the timestamp is below.
			String biz = "{\"out_trade_no\":\"" + tradeId + "\",\"total_amount\":\"" + price + "\",\"subject\":\""
					+ subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
			orderInfo = "app_id=" + APPID + "&biz_content=" + URLEncoder.encode(biz, "UTF-8")
					+ "&charset=utf-8&method=alipay.trade.app.pay&timestamp="
					+ URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8")
					+ "&version=1.0";
		} catch (Exception e) {
			// If encoding fails, pay returns without contacting Alipay and without showing
			// anything.
			return;
		}
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				Map<String, String> result = (Map<String, String>) msg.obj;
				if ("9000".equals(result.get("resultStatus"))) {
					MainActivity.orderid = 0;
					Toast.makeText(activity.getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity.getApplicationContext(), "支付未完成", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread(new Runnable() {// 支付宝的调用会阻塞，放在子线程
			public void run() {
				Message msg = new Message();
				msg.obj = new PayTask(activity).payV2(orderInfo, true);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
