/*
 * Lists the member's orders under state tabs, with pull-to-refresh and load-more paging. It also
 * provides static helpers shared with other screens: initTitle, memberid, showOrder and showGoods.
 * getLoadDate recolours the tabs, fetches orders 0 to pages*20 for selectindex and replaces
 * pagedata. Rows are drawn through showOrder, whose confirm-receipt action calls back into
 * getLoadDate. Each instance is in formActivity between onCreate and onDestroy, and the list
 * reloads whenever the screen is restarted.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.dralabex.waywardpoint.MainActivity;
import com.entity.ListCommodity;
import com.entity.ListOrder;
import com.entity.ShoppingBag;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullableListView;
import com.talrotro.ListNotificationManager;
import com.tool.HttpUtils;
import com.tool.ReplyHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */
public class MyOrderFormActivity extends Activity {
	/**
	 * Holds every live instance; each one adds itself in onCreate and removes itself in onDestroy.
	 */
	public static List<Activity> formActivity = new ArrayList<Activity>();//打开的订单界面
	/**
	 * Indexed by ListOrder.state, with index 0 left blank; a state outside 0 to 4 would throw in
	 * showOrder.
	 */
	static final String[] STATES = { "", "待付款", "待发货", "待收货", "已完成" };
	/**
	 * A tab's index is also the state sent to the server, and 0 asks for all orders.
	 */
	private String[] tabs = { "全部", "待付款", "待发货", "待收货" };
	private int selectindex = 0;// 0全部，1待付款，2待发货，3待收货
	/**
	 * The whole range is refetched, never appended. E.g. pages 3 requests from 0 to 60.
	 */
	private int pages = 1;// 当前页数（每页20条，每次取0到pages*20）
	private Dialog MyLoadDialog;
	private LinearLayout lin_tabs;
	private PullToRefreshLayout mPullListView;
	private MyBaseAdapter mba = new MyBaseAdapter();
	private BitmapUtils bitmapUtils;
	private ListCommodity<ListOrder> pagedata = new ListCommodity<ListOrder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderform);
		formActivity.add(this);
		// Must be below tabs.length for a tab to be highlighted.
		selectindex = getIntent().getIntExtra("selectindex", 0);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		initTitle(this, "我的订单");
		// 订单状态标签
		lin_tabs = (LinearLayout) findViewById(R.id.lin_tabs);
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			View tab = LayoutInflater.from(this).inflate(R.layout.item_grdorder, null);
			((TextView) tab.findViewById(R.id.txt_notebook)).setText(tabs[i]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tab switch restarts at the first page and shows the dialog; pull gestures
					// do not, since the pull layout shows its own progress.
					selectindex = index;
					pages = 1;
					MyLoadDialog = MyProgressDialog.MyLoadShowDialog(MyOrderFormActivity.this, null);
					getLoadDate();
				}
			});
			// Width 0 with weight 1 gives the tabs equal widths.
			lin_tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		mPullListView = (PullToRefreshLayout) findViewById(R.id.list_pullref);
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more grows the range by one page and refetches from 0.
				pages++;
				getLoadDate();
			}
		});
		PullableListView lisviwe = (PullableListView) findViewById(R.id.pullablelistview);
		lisviwe.setAdapter(mba);
		// 订单详情
		lisviwe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyOrderFormActivity.this, OrderDetailsActivity.class);
				// position indexes pagedata.data directly, matching getItem and getItemId.
				intent.putExtra("orderid", pagedata.data.get(position).orderid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}

	private void getLoadDate() {
		// The tabs are recoloured before the request, so the chosen tab highlights at once.
		for (int i = 0; i < lin_tabs.getChildCount(); i++) {
			int color = i == selectindex ? getResources().getColor(R.color.reds) : Color.BLACK;
			((TextView) lin_tabs.getChildAt(i).findViewById(R.id.txt_notebook)).setTextColor(color);
			lin_tabs.getChildAt(i).findViewById(R.id.view_notebook)
					.setBackgroundColor(i == selectindex ? color : Color.TRANSPARENT);
		}
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("from", "0");
		// E.g. pages 2 sends to "40".
		parms.put("to", (pages * 20) + "");
		parms.put("memberid", memberid());
		parms.put("state", selectindex + "");
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "order/get", new ReplyHandler(this, MyLoadDialog) {
			@Override
			public void handleMessage(Message msg) {
				// Both finish calls run on every reply, so whichever gesture started the load
				// stops; they come before super so failures also end them.
				mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
				mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				super.handleMessage(msg);
			}

			@Override
			protected void onReply(String json) {
				pagedata = new Gson().fromJson(json, new TypeToken<ListCommodity<ListOrder>>() {
				}.getType());
				if (pagedata.data.size() == 0) {
					Toast.makeText(getApplicationContext(), "暂无订单", Toast.LENGTH_SHORT).show();
				}
				// Load-more stays enabled only while getPageCount() exceeds pages. E.g. page count
				// 3 and pages 3 turn it off.
				mPullListView.setLoadpullUp(pagedata.getPageCount() > pages);
				mba.notifyDataSetChanged();
			}
		}, this);
	}

	private class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(MyOrderFormActivity.this).inflate(R.layout.item_myorderform, null);
			}
			// Rows use the list form (details false), and the reload re-fetches with the current
			// tab and page count.
			showOrder(MyOrderFormActivity.this, convertView, pagedata.data.get(position), bitmapUtils, false, new Runnable() {
				@Override
				public void run() {
					getLoadDate();
				}
			});
			return convertView;
		}
	}

	/** 返回付款、详情等页面时刷新 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes after returning from payment or details, so changed order states show.
		getLoadDate();
	}

	@Override
	protected void onDestroy() {
		formActivity.remove(this);
		super.onDestroy();
	}

	/** Title bar: the title and the back button. */
	static void initTitle(final Activity ac, String title) {
		((TextView) ac.findViewById(R.id.txt_titiles)).setText(title);
		// Any screen using this must have txt_titiles and image_returns in its layout.
		ac.findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ac.finish();
				ac.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
	}

	/** The logged-in member, or the one a push message was for (when a notification opened the app). */
	static String memberid() {
		// Prefers the logged-in member and falls back to ListNotificationManager.maplogin. If both
		// are null, "" is returned and sent as memberid.
		Map<String, String> login = MainActivity.maplogin != null ? MainActivity.maplogin : ListNotificationManager.maplogin;
		return login == null ? "" : login.get("memberid");
	}

	/**
	 * Fills an item_myorderform view (a row of the list, or the order details): the goods, "共N件商品 实付：¥…" and
	 * the actions the order's state allows (reload runs after a confirmed receipt). In the details each paid good
	 * offers after-sales.
	 */
	static void showOrder(final Activity ac, View item, final ListOrder lo, BitmapUtils bitmapUtils, boolean details,
			final Runnable reload) {
		((TextView) item.findViewById(R.id.txt_orderstate)).setText("订单号：" + lo.ordernumber + "　" + STATES[lo.state]);
		// After-sales buttons appear only in the details view and from state 2 (待发货) onward.
		showGoods(ac, (LinearLayout) item.findViewById(R.id.lin_goods), lo, bitmapUtils, details && lo.state >= 2);
		int count = 0;
		// Sums quantities across goods. E.g. counts 1 and 3 give "共4件商品".
		for (ShoppingBag sb : lo.goods) {
			count += sb.count;
		}
		SpannableString msp = new SpannableString("共" + count + "件商品 实付：¥" + lo.price);
		// The spans cover everything before "¥", e.g. "共4件商品 实付：", in 13dp gray, while the price
		// keeps the view's own style.
		int end = msp.toString().indexOf("¥");
		msp.setSpan(new AbsoluteSizeSpan(13, true), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(ac.getResources().getColor(R.color.grays)), 0, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) item.findViewById(R.id.txt_price)).setText(msp);
		// 付款
		View txt_pay = item.findViewById(R.id.txt_pay);
		// Pay shows only for state 1 (待付款). It opens OrderPayActivity with the order's id, number,
		// price string and state.
		txt_pay.setVisibility(lo.state == 1 ? View.VISIBLE : View.GONE);
		txt_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> maporder = new HashMap<String, String>();
				maporder.put("orderid", lo.orderid);
				maporder.put("ordernumber", lo.ordernumber);
				maporder.put("strprice", lo.price);
				maporder.put("state", lo.state + "");
				Intent intent = new Intent(ac, OrderPayActivity.class);
				intent.putExtra("maporder", (Serializable) maporder);
				ac.startActivity(intent);
				ac.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		// 查看物流
		View txt_logistics = item.findViewById(R.id.txt_logistics);
		// Logistics shows for states 3 and 4.
		txt_logistics.setVisibility(lo.state >= 3 ? View.VISIBLE : View.GONE);
		txt_logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ac, LogisticsViewActivity.class);
				intent.putExtra("lpder", lo);
				ac.startActivity(intent);
				ac.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		// 确认收货，成功后刷新所在页面
		View txt_confirm = item.findViewById(R.id.txt_confirm);
		// Confirm shows only in state 3 (待收货).
		txt_confirm.setVisibility(lo.state == 3 ? View.VISIBLE : View.GONE);
		txt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyProgressDialog.MyUpdateShowDialog(ac, "确认已收到宝贝吗？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).cancel();
						Map<String, String> parms = new HashMap<String, String>();
						parms.put("memberid", memberid());
						parms.put("orderid", lo.orderid);
						HttpUtils.sendPostMessage(parms, HttpUtils.path + "order/confirm", new ReplyHandler(ac, null) {
							@Override
							protected void onReply(String json) {
								Toast.makeText(ac.getApplicationContext(), "已确认收货", Toast.LENGTH_SHORT).show();
								// The caller's reload runs only after a successful reply.
								reload.run();
							}
						}, ac);
					}
				}, true).show();
			}
		});
	}

	/** The order's goods as item_shoppingbag rows; with service, each offers a return or exchange. */
	static void showGoods(final Activity ac, LinearLayout lin_goods, ListOrder lo, BitmapUtils bitmapUtils, boolean service) {
		// Cleared first because recycled rows and repeated loads refill the same container;
		// otherwise goods would pile up.
		lin_goods.removeAllViews();
		for (final ShoppingBag sb : lo.goods) {
			View view = LayoutInflater.from(ac).inflate(R.layout.item_shoppingbag, null);
			view.findViewById(R.id.img_select).setVisibility(View.GONE);
			view.findViewById(R.id.vi_xian).setVisibility(View.VISIBLE);
			bitmapUtils.display((ImageView) view.findViewById(R.id.img_shead), sb.simg);
			((TextView) view.findViewById(R.id.txt_title)).setText(sb.title);
			String colorsize = "";
			// Values from portattr split on "_" pair by index with prop names. E.g. prop [颜色, 尺码]
			// and "红_XL" build "；颜色:红；尺码:XL", and the first "；" is then removed. portattr needs at
			// least prop.size() parts.
			String[] strsp = sb.portattr.split("\\_");
			for (int i = 0; i < sb.prop.size(); i++) {
				colorsize += "；" + sb.prop.get(i) + ":" + strsp[i];
			}
			((TextView) view.findViewById(R.id.txt_colorsize)).setText(colorsize.replaceFirst("；", ""));
			((TextView) view.findViewById(R.id.txt_badyprice)).setText("¥" + sb.price);
			((TextView) view.findViewById(R.id.txt_badycount)).setText("×" + sb.count);
			if (service) {
				TextView txt_tuikuan = (TextView) view.findViewById(R.id.txt_tuikuan);
				txt_tuikuan.setVisibility(View.VISIBLE);
				txt_tuikuan.setText("申请退换货");
				txt_tuikuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, String> mapbady = new HashMap<String, String>();
						// Passed as a string under the key that CustomerServiceActivity2 reads.
						mapbady.put("ordergoodid", sb.ordergoodid + "");
						Intent intent = new Intent(ac, CustomerServiceActivity2.class);
						intent.putExtra("maporderbady", (Serializable) mapbady);
						ac.startActivity(intent);
						ac.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
					}
				});
			}
			lin_goods.addView(view);
		}
	}
}
