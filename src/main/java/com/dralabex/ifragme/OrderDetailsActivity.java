/*
 * Shows one order's details. onCreate reads the order id from the intent and registers the
 * activity in MyOrderFormActivity.formActivity. getLoadDate then fetches order/detail for that
 * order and the current member, parses the reply into a ListOrder and fills the address block
 * here. The rest of the order is handed to MyOrderFormActivity.showOrder together with a Runnable
 * that reloads the detail. onRestart reloads as well, and onDestroy removes the activity from
 * formActivity, so the add in onCreate and the remove must stay paired.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.braberia.MyProgressDialog;
import com.entity.ListOrder;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.tool.HttpUtils;
import com.tool.ReplyHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends Activity {
	private Dialog MyLoadDialog;
	private BitmapUtils bitmapUtils;
	/**
	 * Read once in onCreate from the "orderid" extra; every reload, whether from onRestart or the
	 * Runnable, sends this same value.
	 */
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);
		MyOrderFormActivity.formActivity.add(this);
		orderid = getIntent().getStringExtra("orderid");
		MyOrderFormActivity.initTitle(this, "订单详情");
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		// Created before the first getLoadDate call because the ReplyHandler there is built with
		// it; every later reload reuses this one dialog instance.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}

	private void getLoadDate() {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MyOrderFormActivity.memberid());
		parms.put("orderid", orderid);
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "order/detail", new ReplyHandler(this, MyLoadDialog) {
			@Override
			protected void onReply(String json) {
				ListOrder lo = new Gson().fromJson(json, ListOrder.class);
				((TextView) findViewById(R.id.txt_address)).setText("收货人：" + lo.consignee + "　" + lo.mobile
						+ "\n收货地址：" + lo.address + "\n下单时间：" + lo.createdate);
				MyOrderFormActivity.showOrder(OrderDetailsActivity.this, findViewById(android.R.id.content), lo,
						bitmapUtils, true, new Runnable() {
							@Override
							public void run() {
								getLoadDate();
							}
						});
			}
		}, this);
	}

	/** 从付款、物流、退换货页面返回时刷新 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getLoadDate();
	}

	@Override
	protected void onDestroy() {
		MyOrderFormActivity.formActivity.remove(this);
		super.onDestroy();
	}
}
