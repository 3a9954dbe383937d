/*
 * Shows recommended goods in a two-column pull-to-refresh grid, fetched 20 at a time. Pulling down
 * resets pages to 1 and reloads, while pulling up increments pages; getLoadDate sends the request,
 * and its Handler replaces or appends to pagedata, which the adapter reads directly, then
 * refreshes the grid. Tapping an item sends its map to BabyDetailsActivity, and a back-to-top
 * button shows once the first row scrolls away.
 */
package com.dralabex.fragme;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.homefragme.BabyDetailsActivity;
import com.entity.ListCommodity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullableGridView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页第二页：推荐的宝贝
 */
public class HomeFragmentTwo extends Fragment {

	private FragmentActivity fa;
	private PullableGridView gridview;
	private PullToRefreshLayout mPullGridView;
	private int pages = 1;// 1 替换列表，之后的页追加
	private int pid;
	/**
	 * Shared list behind the adapter and item clicks; only the reply Handler changes it, on the
	 * main thread.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private MyBaseAdapter mba = new MyBaseAdapter();
	private BitmapUtils bitmapUtils = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fa = getActivity();
		// Created before the grid setup because the scroll listener below is built around it.
		bitmapUtils = new BitmapUtils(fa);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		View messageLayout = inflater.inflate(R.layout.fragment_hometwo, container, false);
		gridview = (PullableGridView) messageLayout.findViewById(R.id.pullablegridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setNumColumns(2);
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setVerticalSpacing(20);
		gridview.setHorizontalSpacing(20);
		// 10dp in pixels, kept in a field for getView's image height.
		pid = FactoryTools.dip2px(fa, 10);
		gridview.setPadding(pid, pid, pid, pid);
		gridview.setAdapter(mba);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(fa, BabyDetailsActivity.class);// 宝贝详情
				// position indexes pagedata.data directly, and the whole item map is sent as extra
				// mapbrand.
				intent.putExtra("mapbrand", (Serializable) pagedata.data.get(position));
				startActivity(intent);
				fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		mPullGridView = (PullToRefreshLayout) messageLayout.findViewById(R.id.grid_pullref);
		mPullGridView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// pages advances before the request so getLoadDate asks for the next 20; a failed
				// load steps it back in the Handler.
				pages++;
				getLoadDate();
			}
		});
		final ImageView image_totops = (ImageView) messageLayout.findViewById(R.id.image_totops);
		// Alpha 100 of 255 leaves the button background partly see-through.
		image_totops.getBackground().setAlpha(100);
		image_totops.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridview.setSelection(0);
			}
		});
		// 离开首行显示回到顶部
		gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem > 0 means the first row has scrolled out of view.
				image_totops.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
			}
		}));
		// First page load, made when the view is created.
		getLoadDate();
		return messageLayout;
	}

	/**
	 * 加载当前页的推荐宝贝
	 */
	private void getLoadDate() {
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Both the refresh and the load-more spinners are finished on every reply,
					// whichever pull started it.
					mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
					mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					String json = (String) msg.obj;
					if (json.equals("exception")) {
						Toast.makeText(fa.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						if (pages > 1) pages--;// the failed page is asked for again on the next load-more
						return;
					}
					// The reply is read into a ListCommodity whose data is a list of string maps
					// and whose count feeds getPageCount.
					ListCommodity<Map<String, String>> liscomm = gson.fromJson(json,
							new TypeToken<ListCommodity<Map<String, String>>>() {
							}.getType());
					// Page 1 replaces the list and later pages append. Example: page 3 adds the
					// items from offset 40 after the 40 already shown.
					if (pages == 1) {
						pagedata.data.clear();
					}
					pagedata.data.addAll(liscomm.data);
					pagedata.count = liscomm.count;
					if (pagedata.data.size() == 0) {
						Toast.makeText(fa.getApplicationContext(), "暂无推荐宝贝", Toast.LENGTH_SHORT).show();
					}
					// Pull-up stays enabled only while getPageCount exceeds the pages already
					// loaded.
					mPullGridView.setLoadpullUp(pagedata.getPageCount() > pages);
					mba.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					if (pages > 1) pages--;
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		// from is the item offset (pages - 1) * 20, so page 3 asks from 40; to stays 20.
		parms.put("from", (pages - 1) * 20 + "");
		parms.put("to", "20");
		parms.put("isrecommend", "1");
		// The reply comes back through mHandler as a String in msg.obj, with "exception" meaning
		// the request failed.
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/get", mHandler, fa);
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
			Map<String, String> goods = pagedata.data.get(position);
			ViewHolder vh;
			// Inflates and looks up the child views once per row view; recycled rows reuse the
			// holder kept in the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(fa).inflate(R.layout.item_bady, null);
				vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
				vh.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				vh.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				vh.txt_zan = (TextView) convertView.findViewById(R.id.txt_zan);
				vh.txt_xiao = (TextView) convertView.findViewById(R.id.txt_xiao);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 两列，图片高取半屏宽
			LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) vh.img_head.getLayoutParams();
			// Height is half the value at index 1 of FactoryTools.getWindowManager, less 2 * pid +
			// 10. Example: 1080 with pid 30 gives 540 - 70 = 470px.
			rp.height = FactoryTools.getWindowManager(fa)[1] / 2 - (pid * 2 + 10);
			vh.txt_title.setText(goods.get("title"));
			vh.txt_price.setText("¥" + goods.get("minprice"));
			vh.txt_zan.setText("♡ " + goods.get("collectioncount"));
			vh.txt_xiao.setText("销量 " + goods.get("sales"));
			// Loads simg in the background, showing default_1 until it arrives.
			bitmapUtils.display(vh.img_head, goods.get("simg"));
			return convertView;
		}

		class ViewHolder {
			ImageView img_head;
			TextView txt_title, txt_price, txt_zan, txt_xiao;
		}
	}
}
