/*
 * Shows a courier's tracking history and the goods of an order passed in the Intent as "lpder".
 * onCreate builds a map from courier names to an API code and logo, then getLogistics looks up the
 * courier and queries the Juhe express API, filling a list of tracking steps. getInitOrder draws
 * the order's goods, each opening its details screen. MainActivity.orderid is reset to -1 on
 * create; onRestart reloads tracking only when it is 0.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListLogistics;
import com.entity.ListOrder;
import com.entity.ShoppingBag;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LogisticsViewActivity extends Activity {
	private Dialog MyLoadDialog;
	private String order="";
	private ListOrder lpder=null;
	private Map<String, String> mapstr=new HashMap<String, String>();
	private BitmapUtils bitmapUtils =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logisticsview);
		lpder=(ListOrder) getIntent().getSerializableExtra("lpder");
		MainActivity.orderid=-1;
		bitmapUtils=new BitmapUtils(this);
		((TextView) findViewById(R.id.txt_titiles)).setText("查看物流");
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
						overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
					}
				});
		// Courier name -> "<API company code> <logo resource id>"
		mapstr.put("顺丰", "sf " + R.drawable.logo_sf);
		mapstr.put("圆通", "yt " + R.drawable.logo_yt);
		mapstr.put("申通", "sto " + R.drawable.logo_sto);
		mapstr.put("韵达", "yd " + R.drawable.logo_yd);
		mapstr.put("天天", "tt " + R.drawable.logo_tt);
		mapstr.put("汇通", "ht " + R.drawable.logo_ht);
		mapstr.put("EMS", "ems " + R.drawable.logo_ems);
		mapstr.put("中通", "zto " + R.drawable.logo_zto);
	
		// Shown before the query; it is cancelled either by the early return in getLogistics or by
		// onFinish.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLogistics();
		getInitOrder(lpder);
	}

	private void getLogistics() {
		final Gson gson = new Gson();
		Parameters params = new Parameters();
		int ofindex=-1;
		// A key matches if it appears anywhere in the courier text, e.g. "圆通速递" selects "yt".
		// HashMap order is unspecified, so if two keys match it is not defined which one wins.
		for (String key : mapstr.keySet()) {
			if (lpder.expresscompany.indexOf(key)!=-1) {
				params.add("com", mapstr.get(key).split(" ")[0]);
				((ImageView) findViewById(R.id.img_wu)).setImageResource(Integer.parseInt(mapstr.get(key).split(" ")[1]));
				ofindex=0;
				break;
			}
		}
		// ofindex stays -1 only when no key matched, so no request is sent.
		if (ofindex==-1) {
			Toast.makeText(getApplicationContext(),
					"快递信息无法获取", Toast.LENGTH_SHORT).show();
			MyLoadDialog.cancel();
			return;
		}
		params.add("no", String.valueOf(lpder.expressnumber));
		params.add("dtype", "json");
		JuheData.executeWithAPI(this, 43,"http://v.juhe.cn/exp/index", "get", params, new DataCallBack() {
			@Override
			public void onSuccess(int statusCode, String responseString) {
				ListLogistics listlog=gson.fromJson(responseString, new TypeToken<ListLogistics>() {}.getType());
				LinearLayout lin_addlogistcsv=(LinearLayout) findViewById(R.id.lin_addlogistcsv);
				lin_addlogistcsv.removeAllViews();
				// The reply is treated as successful only when its reason contains "成功"; otherwise
				// the reason itself is shown.
				if (listlog.reason.indexOf("成功")==-1) {
					Toast.makeText(getApplicationContext(), listlog.reason, Toast.LENGTH_SHORT).show();
				}else {
					// Newest entry first, highlighted
					for (int i = listlog.result.list.size()-1; i >= 0; i--) {
						View view_lisbrand = LayoutInflater.from(LogisticsViewActivity.this).inflate(R.layout.item_logistics, null);
						final TextView txt_note=(TextView) view_lisbrand.findViewById(R.id.txt_note);
						final TextView txt_time=(TextView) view_lisbrand.findViewById(R.id.txt_time);
						txt_note.setText(listlog.result.list.get(i).get("remark"));
						txt_time.setText(listlog.result.list.get(i).get("datetime"));
						if (i==listlog.result.list.size()-1) {
							txt_note.setTextColor(Color.parseColor("#22AC5A"));
							txt_time.setTextColor(Color.parseColor("#22AC5A"));
						}
						lin_addlogistcsv.addView(view_lisbrand);
					}

				}
			}
		
			@Override
			public void onFinish() {
				MyLoadDialog.cancel();
			}
			
			@Override
			public void onFailure(int statusCode, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(),
						"物流信息加载失败", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	private void getInitOrder(ListOrder lo) {
		final String comp="信息来源：" + lo.expresscompany
				+ "\n运单编号：" + lo.expressnumber;
		((TextView) findViewById(R.id.txt_logisticsComp)).setText(comp);
		final LinearLayout lin_lisbrand = (LinearLayout) findViewById(R.id.lin_lisbrand);
		lin_lisbrand.removeAllViews();
		// One row per ShoppingBag; the click passes only goodid to BabyDetailsActivity.
		for (final ShoppingBag sb : lo.goods) {
			View view_lisbrand = LayoutInflater.from(this).inflate(
					R.layout.item_shoppingbag, null);
			view_lisbrand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LogisticsViewActivity.this,
							BabyDetailsActivity.class);
					Map<String, String> mapbady=new HashMap<String, String>();
					mapbady.put("goodid", sb.goodid+"");
					intent.putExtra("mapbrand", (Serializable)mapbady);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right,
							R.anim.push_out_left);
				}
			});
			view_lisbrand.setBackgroundColor(Color.WHITE);
			view_lisbrand.findViewById(R.id.vi_xian).setVisibility(View.VISIBLE);
			view_lisbrand.findViewById(R.id.img_select).setVisibility(View.GONE);
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
			bitmapUtils.display((ImageView)view_lisbrand
					.findViewById(R.id.img_shead), sb.simg);
			((TextView) view_lisbrand.findViewById(R.id.txt_title))
					.setText(sb.title);
			String colorsize = "";
			// portattr holds the chosen values separated by "_", paired by position with the prop
			// names; it needs at least as many parts as prop has entries. For prop ["颜色","尺码"] and
			// "红_L" the loop builds "；颜色:红；尺码:L" and the leading "；" is removed below.
			String[] strsp = sb.portattr.split("\\_");
			for (int i = 0; i < sb.prop.size(); i++) {
				colorsize += "；" + sb.prop.get(i) + ":" + strsp[i];
			}
			((TextView) view_lisbrand.findViewById(R.id.txt_colorsize))
					.setText(colorsize.replaceFirst("；", ""));
			((TextView) view_lisbrand.findViewById(R.id.txt_badyprice))
					.setText("¥" + sb.price);
			((TextView) view_lisbrand.findViewById(R.id.txt_badycount))
					.setText("×" + sb.count);
			lin_lisbrand.addView(view_lisbrand);
		}
	}
	/**
	 * Touch coordinates kept between ACTION_DOWN and ACTION_UP for the swipe test.
	 */
	float x1, y1, x2, y2;

	// A mostly horizontal swipe to the right closes the screen
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Example: down at (100,200), up at (180,230) gives dx 80 > 50 and |dy| 30 < 50, so
			// the screen closes and the event is consumed.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	protected void onRestart() {
		// Resetting to -1 makes the reload happen once per time the flag is set to 0 elsewhere.
		if (MainActivity.orderid==0) {
			MainActivity.orderid=-1;
			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
			getLogistics();
		};
		super.onRestart();
		
	}
}
