/*
 * Receives the WeChat Pay result. onCreate hands the launching intent to the SDK, which calls
 * onResp. An errCode of 0 resets MainActivity.orderid to 0, any other code only shows a toast, and
 * the activity finishes in every case.
 */
package com.example.waywardpoint.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dralabex.waywardpoint.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tool.Constants;

/**
 * 微信支付结果：支付成功时MainActivity.orderid=0，回到订单支付页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the intent carries nothing the SDK handles, onResp never runs, so the activity
		// finishes here instead.
		if (!WXAPIFactory.createWXAPI(this, Constants.APP_ID).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			MainActivity.orderid = 0;
			Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "支付未完成", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
