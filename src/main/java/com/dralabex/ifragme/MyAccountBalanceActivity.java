/*
 * Lists the member's balance transactions in a pull-to-refresh list loaded from "trade/get", and
 * opens a detail screen for a tapped row. Paging re-fetches the whole range: each request asks
 * from 0 to pages*20, and the reply replaces pagedata, which the adapter reads directly. Pull-down
 * resets pages to 1 and pull-up increments it. The reply Handler ends both refresh states and
 * enables pull-up only while the reported page count exceeds pages. A rightward swipe closes the
 * screen.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullableListView;
import com.tool.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户明细
 */
public class MyAccountBalanceActivity extends Activity {
	private Dialog MyLoadDialog;// 加载提示框

	private PullableListView lisviwe;
	private MyBaseAdapter mba;
	private PullToRefreshLayout mPullListView;
	private int pid;
	/**
	 * The request size is pages*20; for example, pages 3 asks for to=60.
	 */
	private int pages = 1;// 当前页数
	/**
	 * Replaced wholesale by each reply; the adapter and the click listener both index its data
	 * list, so row positions map straight to entries.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountbalance);

		// 标题设置
		((TextView) findViewById(R.id.txt_titiles)).setText("余额明细");
		// 返回
		((ImageView) findViewById(R.id.image_returns))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});

		mPullListView = (PullToRefreshLayout)findViewById(R.id.list_pullref);

		// 设置明细列表
		lisviwe = (PullableListView) findViewById(R.id.pullablelistview);
		// 去掉选中的背景
		lisviwe.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 隐藏竖直滚动条
		lisviwe.setVerticalScrollBarEnabled(false);
		mba = new MyBaseAdapter();
		lisviwe.setAdapter(mba);
		// 明细详情
		lisviwe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(MyAccountBalanceActivity.this, MyAccountBalanceDetailsActivity.class);
				// Copies the row into a HashMap so it travels through the Intent as Serializable;
				// the detail screen reads it back under "mapbrand".
				intent.putExtra("mapbrand", new HashMap<String, String>(pagedata.data.get(arg2)));
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});

		// 下拉刷新数据监听
		mPullListView
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						pages = 1;
						getLoadDate();

					}

					// 加载获取更多事件
					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// pages grows before the request, so the first pull-up fetches entries 0
						// to 40 in one reply.
						pages++;
						getLoadDate();

					}
				});

		// Created once before the first fetch; every reply dismisses it, including replies to
		// later refreshes.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		// 调用数据接口
		getLoadDate();

	}

	/**
	 * 去异步获取数据
	 */
	private void getLoadDate() {

		// Sends one request per call, with a range taken from pages as it is at call time, and a
		// new Handler receives the reply.
		final Gson gson = new Gson();

		// 数据回调处理
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				try {

					// 取消加载对话框
					MyLoadDialog.dismiss();
					// Both finish calls run whichever gesture started the request, so the refresh
					// and load-more indicators stop on every reply, including "exception".
					mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					String returnstr = (String) msg.obj;

					Log.e("账单明细", returnstr);
					
					if (returnstr.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					// The reply replaces rather than appends; this is correct only because every
					// request range starts at 0.
					pagedata = gson.fromJson(returnstr,
							new TypeToken<ListCommodity<Map<String, String>>>() {
							}.getType());
					
					// An empty result still reaches notifyDataSetChanged below, so the list
					// clears.
					if(pagedata.data.size()==0){
						Toast.makeText(getApplicationContext(),
								"暂无账单明细", Toast.LENGTH_SHORT).show();
					}
					// Pull-up stays available only while getPageCount() exceeds pages: a count of
					// 5 with pages 2 enables it, and 5 with pages 5 disables it.
					if(pagedata.getPageCount()>pages){
						mPullListView.setLoadpullUp(true);
					}else{
						mPullListView.setLoadpullUp(false);
					}
					
					mba.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
				}

				super.handleMessage(msg);
			}

		};

		// 去获取数据
		Map<String, String> parms = new HashMap<String, String>();
		// The only parameters are from=0, to=pages*20 and the member id from the login map; for
		// example, pages 2 sends from=0 and to=40.
		parms.put("from", "0");
		parms.put("to", (pages * 20) + "");
		parms.put("userid", MainActivity.maplogin.get("memberid"));

		HttpUtils.sendGetMessage(parms, HttpUtils.path + "trade/get",
				mHandler, this);

	}

	/* 明细列表适配器 */
	public class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows whatever the latest reply held.
			return pagedata.data.size();
		}

		@Override
		public Object getItem(int position) {
			return pagedata.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Map<String, String> mapdata = pagedata.data.get(position);
			ViewHolder vh;
			// Inflates and looks up the four text views only for a new row; recycled rows get
			// their cached ViewHolder back from the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(MyAccountBalanceActivity.this).inflate(R.layout.item_balance, null);
				vh.txt_balace1 = (TextView) convertView.findViewById(R.id.txt_balace1);
				vh.txt_balace2 = (TextView) convertView.findViewById(R.id.txt_balace2);
				vh.txt_balace3 = (TextView) convertView.findViewById(R.id.txt_balace3);
				vh.txt_balace4 = (TextView) convertView.findViewById(R.id.txt_balace4);
			
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Requires "type" to be a decimal integer string, or parseInt throws outside any
			// catch. Codes 0, 3 and 4 show a "-" amount in #F4C165; codes 1, 2 and 5 show "+" in
			// #96C959.
			switch (Integer.parseInt(mapdata.get("type"))) {
			case 0:
				vh.txt_balace1.setText("消费");
				vh.txt_balace4.setTextColor(Color.parseColor("#F4C165"));
				vh.txt_balace4.setText("-" + mapdata.get("trademoney"));
				break;
			case 1:
				vh.txt_balace1.setText("充值");
				vh.txt_balace4.setTextColor(Color.parseColor("#96C959"));
				vh.txt_balace4.setText("+" + mapdata.get("trademoney"));
				break;
			case 2:
				vh.txt_balace1.setText("退款");
				vh.txt_balace4.setTextColor(Color.parseColor("#96C959"));
				vh.txt_balace4.setText("+" + mapdata.get("trademoney"));
				break;
			case 3:
				vh.txt_balace1.setText("提现");
				vh.txt_balace4.setTextColor(Color.parseColor("#F4C165"));
				vh.txt_balace4.setText("-" + mapdata.get("trademoney"));
				break;
			case 4:
				vh.txt_balace1.setText("商家收款");
				vh.txt_balace4.setTextColor(Color.parseColor("#F4C165"));
				vh.txt_balace4.setText("-" + mapdata.get("trademoney"));
				break;
			case 5:
				vh.txt_balace1.setText("取消提现");
				vh.txt_balace4.setTextColor(Color.parseColor("#96C959"));
				vh.txt_balace4.setText("+" + mapdata.get("trademoney"));
				break;
			default:
				break;
			}

			vh.txt_balace3.setText("余额：" + mapdata.get("a_money"));
			// Shows only the text before the first space of "creatdate"; a value without a space
			// is shown whole.
			vh.txt_balace2.setText(mapdata.get("creatdate").split(" ")[0]);
			
			
			return convertView;
		}

		public class ViewHolder {
			LinearLayout lin_activitytity;
			ImageView imgBrand;
			
			TextView txt_balace1;//消费类型
			TextView txt_balace2;//日期
			TextView txt_balace3;//余额
			TextView txt_balace4;//数值
		}
	}

	// ///////////////////////////////////右滑关闭代码///////////////////////////////////
	float y1;
	float y2;
	float x1;
	float x2;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean b = true;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();
			y2 = ev.getY();
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,
						R.anim.push_in_left);
				return b;
			}
		}
		b = super.dispatchTouchEvent(ev);

		return b;

	}

}
