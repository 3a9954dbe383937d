/*
 * Launches WeChat Pay through the open SDK. The constructor registers Constants.APP_ID.
 * PayWeiXinOrder with arguments fills a PayReq from the trade id, signs it, keeps it in req and
 * sends it. The no-argument overload only resends the stored request, so it needs a request built
 * by an earlier call.
 */
package com.example.waywardpoint.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tool.Constants;
import com.tool.MD5;

import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付：由交易号和价格生成签名的支付请求交给微信，结果回到WXPayEntryActivity
 */
public class PayWeiXinZhiFu {
	private Activity activity;
	private IWXAPI api;
	private PayReq req;

	public PayWeiXinZhiFu(Activity activity) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, null);
		api.registerApp(Constants.APP_ID);
	}

	/** 生成支付请求并调起微信 */
	public void PayWeiXinOrder(Dialog dialog, String tradeId, String price) {
		dialog.dismiss();
		req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = tradeId;
		req.packageValue = "Sign=WXPay";
		// A 16-character nonce is cut from the MD5 of tradeId plus the nanosecond clock, so
		// repeated calls get different values.
		req.nonceStr = MD5.md5crypt(tradeId + System.nanoTime()).substring(0, 16);
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = price;
		// TreeMap orders keys alphabetically: appid, noncestr, package, partnerid, prepayid,
		// timestamp. The string becomes those pairs joined with "&", followed by "key=" and
		// API_KEY, and its upper-case MD5 is the sign.
		Map<String, String> parms = new TreeMap<String, String>();// 按参数名排序
		parms.put("appid", req.appId);
		parms.put("partnerid", req.partnerId);
		parms.put("prepayid", req.prepayId);
		parms.put("package", req.packageValue);
		parms.put("noncestr", req.nonceStr);
		parms.put("timestamp", req.timeStamp);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : parms.entrySet()) {
			sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
		}
		req.sign = MD5.md5crypt(sb.append("key=").append(Constants.API_KEY).toString()).toUpperCase();
		PayWeiXinOrder();
	}

	/** 再次调起微信支付上次生成的请求 */
	public void PayWeiXinOrder() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity.getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
		} else if (req == null || !api.sendReq(req)) {
			Toast.makeText(activity.getApplicationContext(), "调起微信支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
