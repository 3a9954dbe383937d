/*
 * Loads a paged list of activities from the activity/get endpoint and shows each one with its
 * banner, title and a start or end countdown. getLoadDate requests the page held in pages, and its
 * Handler merges the JSON reply into pagedata and notifies MyBaseAdapter. The adapter renders
 * pagedata and stores each row's status in its ViewHolder, which the click listener reads to open
 * RaidersDetailsActivity or show a toast. Pull-to-refresh resets pages to 1 and load-more
 * increments it. A floating button scrolls back to the top and is shown or hidden by the scroll
 * listener.
 */
package com.dralabex.fragme;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.homefragme.RaidersDetailsActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.mylistview.XListView;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullableListView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页视图Frament
 */
public class HomeFragmentOne extends Fragment implements XListView.IXListViewListener {

	private FragmentActivity fa;
	private MyBaseAdapter mba;
	private View messageLayout;// 外架布局

	/**
	 * 1-based number of the page last requested; the request offset derives from it, and failed
	 * loads step it back.
	 */
	private int pages = 1; // 初始化的page页码
	/**
	 * Accumulates every loaded page: refreshes clear it, load-more appends to it, and the adapter
	 * reads it directly.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private Dialog MyLoadDialog;
	private PullToRefreshLayout mPullListView;
	private PullableListView lisviwe;
	/**
	 * Ten dp in pixels, used both as the list padding on every side and to size the banner images
	 * in getView.
	 */
	private int pid;
	// 加载图片
	private ImageLoader imgload = new ImageLoader();
	private BitmapUtils bitmapUtils = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fa = getActivity();

		messageLayout = inflater.inflate(R.layout.fragment_homeone, container,
				false);
		bitmapUtils = new BitmapUtils(fa);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		mPullListView = (PullToRefreshLayout) messageLayout
				.findViewById(R.id.list_pullref);
		lisviwe = (PullableListView) messageLayout
				.findViewById(R.id.pullablelistview);
		lisviwe.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lisviwe.setDivider(new ColorDrawable(0xFFFFFFFF));  
		lisviwe.setDividerHeight(35);
		pid = FactoryTools.dip2px(fa, 10);
		lisviwe.setPadding(pid, pid, pid, pid);
		lisviwe.setVerticalScrollBarEnabled(false);
		mba = new MyBaseAdapter();
		lisviwe.setAdapter(mba);

		lisviwe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tag is the holder getView filled for this row, so its status reflects the
				// row's dates as last bound, and arg2 indexes pagedata for the activityid.
				MyBaseAdapter.ViewHolder vih = (MyBaseAdapter.ViewHolder) arg1
						.getTag();
				if (vih.activitys == 0) {
					Intent inte = new Intent(fa, RaidersDetailsActivity.class);
					inte.putExtra("activityid",
							pagedata.data.get(arg2).get("activityid"));
					startActivity(inte);
				} else if (vih.activitys == -1) {
					Toast.makeText(fa.getApplicationContext(), "活动尚未开始",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(fa.getApplicationContext(), "活动已经结束",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Reloading page 1 makes the handler clear pagedata before appending, so a refresh
				// replaces the list instead of extending it.
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				getLoadDate();
			}

		});
		final ImageView image_totops = (ImageView) messageLayout
				.findViewById(R.id.image_totops);
		
		image_totops.getBackground().setAlpha(100);
		image_totops.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lisviwe.setSelection(0);

			}
		});

		// Wraps the inner listener so bitmapUtils can pause image loads according to the two
		// flags, while scroll events still reach the inner listener.
		lisviwe.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true, new AbsListView.OnScrollListener(){

			private int lastVisibleItemPosition = 0;
			 @Override
		        public void onScrollStateChanged(AbsListView view, int scrollState) {
		        }

		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		            // Scrolling down past the recorded position shows the button. Scrolling up
		            // returns early without updating the record until the list is back at position
		            // 0. Example: after reaching item 5 the record is 5, scrolling back to 2
		            // changes nothing, and reaching 0 hides the button and resets the record to 0.
		            if(firstVisibleItem > lastVisibleItemPosition) {
		                image_totops.setVisibility(View.VISIBLE);
		            } else {
		            	// hide the back-to-top button only when scrolled up to the top
		            	if(firstVisibleItem >= lastVisibleItemPosition
		            			|| lisviwe.getFirstVisiblePosition()!=0){
		            		return;
		            	}
		            	image_totops.setVisibility(View.GONE);
		            }
		            lastVisibleItemPosition = firstVisibleItem;
		        }
			
		}));
		
		// The first page is requested only after the adapter and pull layout exist, since the
		// reply handler uses both.
		getLoadDate();
		return messageLayout;

	}

	@SuppressLint("HandlerLeak")
	private void getLoadDate() {
		final Gson gson = new Gson();
		// A new Handler is made per request on the calling thread, here the main thread, so
		// handleMessage may touch views; the reply is read as the string in msg.obj.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Both finish calls run on every reply, because the handler does not know
					// whether refresh or load-more started the request.
					mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);

					String json = (String) msg.obj;
					// A reply equal to "exception" shows a toast, leaves the current list as it is
					// and asks for a failed page again on the next load-more. A null reply throws
					// here and lands in the catch below.
					if (json.equals("exception")) {
						Toast.makeText(fa.getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						if (pages > 1) pages--;
						return;
					}
					ListCommodity<Map<String, String>> liscomm = gson.fromJson(
							json,new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
					if (pages == 1) {
						pagedata.data.clear();
					}
					pagedata.data.addAll(liscomm.data);
					pagedata.count = liscomm.count;
					if (pagedata.data.size() == 0) {
						Toast.makeText(fa.getApplicationContext(), "暂无品牌列表！",
								Toast.LENGTH_SHORT).show();
					}
					// Pull-up loading stays enabled only while pagedata reports more pages than
					// the current page number.
					if (pagedata.getPageCount() > pages) {
						mPullListView.setLoadpullUp(true);
					} else {
						mPullListView.setLoadpullUp(false);
					}

					mba.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(fa.getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
					// Stepping pages back after a failure makes the next load-more ask for the
					// same page again; page 1 is never decremented.
					if (pages > 1) pages--;
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();// 传递参数
		// Pages hold 20 rows: page 3 sends from=40, and to stays 20 for every page.
		parms.put("from", (pages - 1) * 20 + "");
		parms.put("to", "20");

		HttpUtils.sendGetMessage(parms, HttpUtils.path + "activity/get", mHandler, fa);

	}

	@Override
	public void onRefresh() {
		pages = 1;
		getLoadDate();

	}

	@Override
	public void onLoadMore() {
		pages++;
		getLoadDate();

	}

	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pagedata.data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return pagedata.data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder vih;
			final Map<String, String> mapdata = pagedata.data.get(arg0);
			if (arg1 == null) {
				vih = new ViewHolder();
				arg1 = LayoutInflater.from(fa).inflate(R.layout.item_home, null);
				vih.imgBrand = (ImageView) arg1.findViewById(R.id.img_brand);
				vih.lin_activitytity = (LinearLayout) arg1
						.findViewById(R.id.lin_activitytity);
				vih.txt_actitles = (TextView) arg1
						.findViewById(R.id.txt_actitles);
				vih.txt_times = (TextView) arg1.findViewById(R.id.txt_times);

				arg1.setTag(vih);
			} else {
				vih = (ViewHolder) arg1.getTag();
			}
			vih.lin_activitytity.setVisibility(View.VISIBLE);
			vih.lin_activitytity.getBackground().setAlpha(155);
			vih.txt_actitles.setText(mapdata.get("title"));
			// Only the part of nowdt before the first space is compared. A result of zero or more
			// counts as started, while a negative one such as -3 shows a countdown of 3 days and
			// marks the row -1.
			int times = FactoryTools.daysBetween(mapdata.get("startdt"),
					mapdata.get("nowdt").split(" ")[0]);

			if (times >= 0) {
				vih.txt_times.setText("活动进行中");
				vih.activitys = 0;
			} else {
				vih.txt_times.setText("还有" + Math.abs(times) + "天活动开始");
				vih.activitys = -1;
			}
			// The end date sets the label and status of an activity that has started.
			times = FactoryTools.daysBetween(mapdata.get("nowdt").split(" ")[0],
					mapdata.get("enddt"));
			// For started rows the days left choose the label: below 0 marks the row ended (1), 0
			// to 9 such as 4 shows the short remaining-days text, and 10 or more shows the longer
			// countdown.
			if (vih.activitys == -1) {
				// not started yet: the start-date label stays
			} else if (times < 0) {
				vih.txt_times.setText("活动已经结束");
				vih.activitys = 1;
			} else if (times < 10) {
				vih.txt_times.setText("活动仅剩" + times + "天");
				vih.activitys = 0;
			} else {
				vih.txt_times.setText("活动结束还有" + times + "天");
				vih.activitys = 0;
			}

			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vih.imgBrand
					.getLayoutParams();
			// The banner height is half of the second value from FactoryTools.getWindowManager
			// after subtracting both list paddings; with 1920 and a padding of 30 it becomes 930.
			rp.height = (FactoryTools.getWindowManager(fa)[1] - pid * 2) / 2;
			// bitmapUtils shows default_2 while the simg URL loads.
			bitmapUtils.display(vih.imgBrand, mapdata.get("simg"));
			
			return arg1;
		}

		public class ViewHolder {
			ImageView imgBrand;
			LinearLayout lin_activitytity;
			TextView txt_actitles;
			TextView txt_times;
			/**
			 * Row status read by the click listener: 0 running, -1 not yet started, 1 ended.
			 * getView sets it on every bind, so recycled rows never keep a stale value.
			 */
			private int activitys = 0;
		}
	}

}
