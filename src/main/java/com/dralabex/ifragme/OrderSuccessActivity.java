/*
 * Shows the order number and price of a paid order and offers two exits: the order details page,
 * or back to the first page of the main pager.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;

import java.util.Map;

public class OrderSuccessActivity extends Activity{
	float x1,x2;
	float y1,y2;
	private Map<String, String> maporder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersuccess);
		maporder=(Map<String, String>) getIntent().getSerializableExtra("maporder");
		// Setting 0 tells OrderPayActivity.onRestart that the order has reached this page.
		MainActivity.orderid=0;
		// Closes every activity registered in MyOrderFormActivity.formActivity, so those pages are
		// not left behind this one.
		for (int i = 0; i < MyOrderFormActivity.formActivity.size(); i++) {
			MyOrderFormActivity.formActivity.get(i).finish();
		}
		((TextView) findViewById(R.id.txt_ordernumber)).setText(maporder.get("ordernumber"));
		((TextView) findViewById(R.id.txt_price)).setText("¥"+maporder.get("strprice"));
		//查看订单
		((TextView) findViewById(R.id.txt_orders)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(OrderSuccessActivity.this, OrderDetailsActivity.class);
				// The details page is opened with the order's "orderid" value, not its order
				// number.
				intent.putExtra("orderid", maporder.get("orderid"));
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		//继续购物
		((TextView) findViewById(R.id.txt_shopping)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishes every activity in MainActivity.mac.lisactivity and shows pager item 0,
				// returning the user to the main screen's first page.
				for (Activity ac : MainActivity.mac.lisactivity) {
					ac.finish();
				}
				MainActivity.mac.mPager.setCurrentItem(0);
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		
	}
	
	//左滑动返回
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			x1=ev.getX();
			y1=ev.getY();
		}
		if(ev.getAction()==MotionEvent.ACTION_UP){
			x2=ev.getX();
			y2=ev.getY();
			// Same rule as OrderPayActivity: a rightward move of more than 50 px with under 50 px
			// of vertical change closes the page.
			if(x2-x1>50&&y1-y2<50&&y2-y1<50){
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	};
}
