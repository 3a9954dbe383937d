/*
 * Shows one of three member lists, chosen by the extra indexclass. titles and paths are both
 * indexed by indexclass - 1, and 3 is the default. Each load asks from 0 up to pages * 20 and
 * replaces pagedata whole, so load-more fetches everything shown again. Taps open
 * BrandMenuActivity when indexclass is 2 and BabyDetailsActivity otherwise, passing the item map.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.homefragme.BrandMenuActivity;
import com.dralabex.waywardpoint.MainActivity;
import com.entity.ListCommodity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullableListView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 宝贝状态："indexclass" 1 收藏的宝贝，2 关注的品牌，3（或不传）我的足迹
 */
public class BadyStateActivity extends Activity {
	/**
	 * Parallel arrays indexed by indexclass - 1, so indexclass must be 1, 2 or 3.
	 */
	private static final String[] titles = { "收藏的宝贝", "关注的品牌", "我的足迹" };
	private static final String[] paths = { "collection/good/get", "collection/brand/get", "footmark/get" };

	private Dialog MyLoadDialog;
	private int indexclass;
	private int pages = 1;// 每次取 0 到 pages*20 条，替换整个列表
	private PullToRefreshLayout mPullListView;
	private MyBaseAdapter mba = new MyBaseAdapter();
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private BitmapUtils bitmapUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountbalance);
		// A missing extra gives 3, the last entry of titles and paths.
		indexclass = getIntent().getIntExtra("indexclass", 3);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		((TextView) findViewById(R.id.txt_titiles)).setText(titles[indexclass - 1]);
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		PullableListView lisviwe = (PullableListView) findViewById(R.id.pullablelistview);
		lisviwe.setSelector(new ColorDrawable(Color.TRANSPARENT));
		int pid = FactoryTools.dip2px(this, 10);
		lisviwe.setPadding(pid, pid, pid, pid);
		lisviwe.setAdapter(mba);
		lisviwe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 品牌进品牌页，宝贝进宝贝详情
				Intent intent = new Intent(BadyStateActivity.this,
						indexclass == 2 ? BrandMenuActivity.class : BabyDetailsActivity.class);
				intent.putExtra("mapbrand", (Serializable) pagedata.data.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		mPullListView = (PullToRefreshLayout) findViewById(R.id.list_pullref);
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				getLoadDate();
			}
		});
		// Loading dialog shown once for the first load; every reply dismisses it.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}

	private void getLoadDate() {
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					String json = (String) msg.obj;
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					ListCommodity<Map<String, String>> liscomm = gson.fromJson(json,
							new TypeToken<ListCommodity<Map<String, String>>>() {
							}.getType());
					// A non-empty error field is shown as a toast, and the current list is kept.
					if (liscomm.error != null && liscomm.error.length() != 0) {
						Toast.makeText(getApplicationContext(), liscomm.error, Toast.LENGTH_SHORT).show();
						return;
					}
					// The reply replaces the whole list, since each request covers 0 to pages *
					// 20. Example: pages 2 fetches up to 40 items and swaps them in.
					pagedata = liscomm;
					if (pagedata.data.size() == 0) {
						Toast.makeText(getApplicationContext(), "暂无" + titles[indexclass - 1], Toast.LENGTH_SHORT).show();
					}
					// Pull-up stays enabled while getPageCount exceeds the pages already covered.
					mPullListView.setLoadpullUp(pagedata.getPageCount() > pages);
					mba.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("from", "0");
		parms.put("to", (pages * 20) + "");
		// memberid comes from the static MainActivity.maplogin, so a login must have filled it
		// first.
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		// The path is chosen by indexclass; the reply arrives on mHandler.
		HttpUtils.sendGetMessage(parms, HttpUtils.path + paths[indexclass - 1], mHandler, this);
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
			Map<String, String> mapdata = pagedata.data.get(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(BadyStateActivity.this).inflate(R.layout.item_searchbady, null);
				vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
				vh.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				vh.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				vh.txt_zan = (TextView) convertView.findViewById(R.id.txt_zan);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (indexclass == 2) {// 品牌：名称与简介
				vh.txt_title.setText(mapdata.get("name"));
				// Brands reuse the goods row: name in the title view and intro in the like view.
				// The price is cleared because a recycled row may still show a goods price.
				vh.txt_price.setText("");
				vh.txt_zan.setText(mapdata.get("intro"));
			} else {
				vh.txt_title.setText(mapdata.get("title"));
				vh.txt_price.setText("¥" + mapdata.get("minprice"));
				vh.txt_zan.setText("♡ " + mapdata.get("collectioncount"));
			}
			bitmapUtils.display(vh.img_head, mapdata.get("simg"));
			return convertView;
		}

		class ViewHolder {
			ImageView img_head;
			TextView txt_title, txt_price, txt_zan;
		}
	}
}
