/*
 * Shows a two-column, paged grid of goods from the good/get endpoint, filtered by what the
 * launching intent put under "mapbrand": an Integer index into strtitle, a numeric String index
 * into strclasstitle, or a Map for a brand (has "name") or for something titled by "title". A
 * one-row tab bar picks the sort order. Tapping a tab, pulling down and pulling up all go through
 * getLoadDate, which builds the query from selectindex, orderby, pages and the filter fields, then
 * merges the reply into pagedata for MyBaseAdapter. For a brand while logged in,
 * getPanBrandCollection fetches the follow state before the first load, and the follow icon posts
 * add or delete requests through getAddBrandCollection. A rightward swipe anywhere closes the
 * screen.
 */
package com.dralabex.homefragme;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.myadapter.MyFragmentPagerAdapter;
import com.braberia.MyProgressDialog;
import com.braberia.MyViewPager;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullableGridView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrandMenuActivity extends FragmentActivity {
	private GridView grid_view;
	private String[] datalis = { "人气", "销量", "价格" };
	/**
	 * Index of the highlighted sort tab, 0 to 2; getLoadDate turns it into the orderby query
	 * value.
	 */
	private int selectindex = 0;
	/**
	 * 1-based page number; each page asks for 20 items starting at (pages - 1) * 20.
	 */
	private int pages = 1;
	/**
	 * Set only from an Integer extra and must be 1 to 12, since the title reads
	 * strtitle[indexclass - 1]; it stays 0 for String and Map extras.
	 */
	private int indexclass = 0;
	private Dialog MyLoadDialog;
	private ImageView i_seah;
	private String[] strtitle = { "男票", "女盆友", "小朋友", "爸妈", "美物", "手工", "吃货", "萌萌哒", "生日", "情人节", "结婚",
			"纪念日" };
	private String[] strclasstitle = { "生日", "感谢", "示爱", "结婚", "生子", "商务", "拜访", "开业", "", "同事", "爱人", "孩子",
			"朋友", "同学", "长辈", "商务伙伴" };
	/**
	 * Every item loaded so far across pages; page 1 replaces it and later pages append to it.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	/**
	 * Non-null only when the extra was a String; it then takes precedence over every other filter
	 * in getLoadDate.
	 */
	private String strindexclass = null;
	private PullToRefreshLayout mPullGridView;
	private PullableGridView gridview;
	/**
	 * Used only by the third tab: 0 until that tab is tapped, then alternating between 1 and 2 on
	 * each tap.
	 */
	private int orderby = 0;
	private BitmapUtils bitmapUtils = null;
	/**
	 * True while a good/get request is pending; getLoadDate sends nothing while it is set, and the
	 * response handler clears it.
	 */
	private Boolean refbol = false;
	private MyBaseAdapter mba = null;
	public MyViewPager mPager;
	/**
	 * Set only for Map extras; it stays null for Integer and String ones.
	 */
	private Map<String, String> mapbrand;
    /**
     * Touch-down and touch-up coordinates that dispatchTouchEvent compares to detect a right
     * swipe.
     */
    float x1;  
    float x2;  
    float y1;  
    float y2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandmenu);
		com.dralabex.waywardpoint.MainActivity.mac.lisactivity.add(this);
		// Its runtime type decides the title and the filter chosen near the end of this method.
		Serializable ob = getIntent().getSerializableExtra("mapbrand");
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		((TextView) findViewById(R.id.txt_titiles)).setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.txt_titiles)).setPadding(0, 0, 0, 0);
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BrandMenuActivity.this.finish();
			}
		});
		grid_view = (GridView) findViewById(R.id.grid_view);
		myadapter = new MyAdapter();
		// One column per sort label, so the labels sit in a single row.
		grid_view.setNumColumns(datalis.length);
		grid_view.setAdapter(myadapter);
		grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Tapping the third tab again flips its direction: orderby 0 or 2 becomes 1, and 1
				// becomes 2. The other tabs reset it to 0, which removes the arrow.
				if (arg2 == 2) {
					if (orderby == 1)
						orderby = 2;
					else
						orderby = 1;
				} else {
					orderby = 0;
				}
				selectindex = arg2;
				pages = 1;
				// Emptying the list and refreshing before the request clears the old results from
				// view, and pages = 1 makes the handler replace pagedata instead of appending to
				// it.
				pagedata.data.clear();
				myadapter.notifyDataSetChanged();
				MyLoadDialog = MyProgressDialog.MyLoadShowDialog(BrandMenuActivity.this, null);
				getLoadDate();
			}
		});
		mPullGridView = (PullToRefreshLayout) findViewById(R.id.grid_pullref);
		gridview = (PullableGridView) findViewById(R.id.pullablegridview);
		gridview.setNumColumns(2);
		gridview.setVerticalScrollBarEnabled(false);
		// 10dp in pixels; MyBaseAdapter subtracts this same padding when it sizes each image.
		int pid = FactoryTools.dip2px(this, 10);
		gridview.setPadding(pid, pid, pid, pid);
		gridview.setVerticalSpacing(20);
		gridview.setHorizontalSpacing(20);
		mba = new MyBaseAdapter();
		gridview.setAdapter(mba);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(BrandMenuActivity.this, BabyDetailsActivity.class);
				// The position indexes pagedata.data directly, the same list MyBaseAdapter draws
				// from.
				intent.putExtra("mapbrand", (Serializable) pagedata.data.get(arg2));
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});

		mPullGridView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down always restarts at page 1, so the handler replaces the whole list.
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (!refbol) pages++;// while a request is pending, getLoadDate sends nothing
				getLoadDate();
			}
		});
		final ImageView image_totops = (ImageView) findViewById(R.id.image_totops);
		// Alpha runs from 0 to 255, so 100 leaves the button partly see-through.
		image_totops.getBackground().setAlpha(100);
		image_totops.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gridview.setSelection(0);
			}
		});
		// The inner listener is wrapped so bitmapUtils pauses image loads while the grid is flung
		// (third argument true) but not during a touch scroll (second argument false).
		gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true, new AbsListView.OnScrollListener() {

			private int lastVisibleItemPosition = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The button appears as soon as the first visible position grows. When scrolling
				// back up it hides only once position 0 is reached; until then the early return
				// also leaves lastVisibleItemPosition unchanged.
				if (firstVisibleItem > lastVisibleItemPosition) {
					image_totops.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < lastVisibleItemPosition) {
					if (gridview.getFirstVisiblePosition() != 0) {
						return;
					}
					image_totops.setVisibility(View.GONE);
				}
				lastVisibleItemPosition = firstVisibleItem;
			}
		}));
		// Shown before the first request and dismissed by getLoadDate's handler, also on the path
		// where getPanBrandCollection runs first.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		if (ob instanceof Integer) {
			// indexclass 1 shows strtitle[0].
			indexclass = (Integer) ob;
			((TextView) findViewById(R.id.txt_titiles)).setText(strtitle[indexclass - 1]);
			getLoadDate();
		} else if (ob instanceof String) {
			// A String such as "11" shows strclasstitle[10], so it must parse to a value from 1 to
			// 16.
			strindexclass = (String) ob;
			((TextView) findViewById(R.id.txt_titiles)).setText(strclasstitle[Integer.parseInt(strindexclass) - 1]);
			getLoadDate();
		} else {
			// Any other extra is taken as a map. With "name" it is treated as a brand and gets the
			// follow icon; otherwise it is titled from "title" and later filtered by activityid.
			mapbrand = (Map<String, String>) ob;
			if (mapbrand.get("name") != null) {
				((TextView) findViewById(R.id.txt_titiles)).setText(mapbrand.get("name"));
				i_seah = (ImageView) findViewById(R.id.i_seah);
				// The tag holds the follow state as a Boolean. It is false until
				// getPanBrandCollection reports otherwise.
				i_seah.setTag(false);
				pid = FactoryTools.dip2px(this, 13);
				i_seah.setPadding(pid, pid, pid, pid);
				i_seah.setVisibility(View.VISIBLE);
				i_seah.setImageResource(R.drawable.sou_br1);
				i_seah.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (com.dralabex.waywardpoint.MainActivity.maplogin == null) {
							Intent i = new Intent(BrandMenuActivity.this, LoginActivity.class);
							startActivity(i);
							Toast.makeText(getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
						} else {
							// The tag is flipped and the icon swapped before the request.
							// getAddBrandCollection reads the tag to choose add or delete, and
							// rolls both back if the server refuses.
							if ((Boolean) i_seah.getTag()) {
								i_seah.setImageResource(R.drawable.sou_br1);
								i_seah.setTag(false);
							} else {
								i_seah.setImageResource(R.drawable.sou_br1_1);
								i_seah.setTag(true);
							}
							getAddBrandCollection();
						}
					}
				});
				// Logged out, the list loads at once. Logged in, the follow check runs first, and
				// its handler calls getLoadDate in every outcome.
				if (com.dralabex.waywardpoint.MainActivity.maplogin == null) {
					getLoadDate();
				} else {
					getPanBrandCollection();
				}
			} else {
				((TextView) findViewById(R.id.txt_titiles)).setText(mapbrand.get("title"));
				getLoadDate();
			}
		}
	}

	/**
	 * Sends one good/get request for the current page unless one is already pending. The handler
	 * is created on the UI thread, so it runs there. It reads msg.obj as the reply string, and the
	 * literal "exception" marks a failed request.
	 */
	private void getLoadDate() {
		if (!refbol) {
			refbol = true;
			final Gson gson = new Gson();
			Handler mHandler = new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {

					// Cleared first, so a reply that fails to parse still lets the next request
					// through.
					refbol = false;
					try {
						MyLoadDialog.dismiss();
						// One handler serves both pull-down and pull-up, so both finish calls are
						// made to end whichever gesture started the load.
						mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
						mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						String json = (String) msg.obj;
						if (json.equals("exception")) {
							Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
							if (pages > 1) pages--;// the failed page is asked for again on the next load-more
							return;
						}
						ListCommodity<Map<String, String>> liscomm = gson.fromJson(json,
								new TypeToken<ListCommodity<Map<String, String>>>() {
								}.getType());
						// Page 1 replaces the whole list. Later pages append their items and take
						// the newest count.
						if (pages == 1) {
							pagedata = liscomm;
						} else {
							pagedata.data.addAll(liscomm.data);
							pagedata.count = liscomm.count;
						}
						if (pagedata.data.size() == 0) {
							Toast.makeText(getApplicationContext(), "暂无宝贝列表", Toast.LENGTH_SHORT).show();
						}
						// Pull-up stays enabled only while more pages remain. If getPageCount
						// gives 3, pages 1 and 2 enable it and page 3 turns it off.
						if (pagedata.getPageCount() > pages) {
							mPullGridView.setLoadpullUp(true);
						} else {
							mPullGridView.setLoadpullUp(false);
						}
						mba.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
						// Same rollback as for the "exception" reply, so a load-more whose reply
						// fails to parse asks for the same page next time.
						if (pages > 1) pages--;
					}
					super.handleMessage(msg);
				}
			};
			Map<String, String> parms = new HashMap<String, String>();
			// Page 3 sends from=40; to is always sent as 20, whatever the page.
			parms.put("from", (pages - 1) * 20 + "");
			parms.put("to", "20");
			// Tabs 0 and 1 send fixed orderby codes. Tab 2 sends the current orderby, which is 1
			// or 2 once it has been tapped.
			switch (selectindex) {
			case 0:
				parms.put("orderby", "4");
				break;
			case 1:
				parms.put("orderby", "6");
				break;
			case 2:
				parms.put("orderby", orderby + "");
				break;
			default:
				break;
			}
			if (strindexclass != null) {
				// Values up to 8 go out unchanged as weishasong. Larger ones are shifted down by
				// 9, so "11" goes out as songgeishui=2.
				if (Integer.parseInt(strindexclass) <= 8) {
					parms.put("weishasong", strindexclass);
				} else {
					parms.put("songgeishui", (Integer.parseInt(strindexclass) - 9) + "");
				}
			} else if (mapbrand != null && mapbrand.get("name") == null) {
				parms.put("activityid", mapbrand.get("activityid"));
			} else if (indexclass == 0) {
				parms.put("brandid", mapbrand.get("brandid"));
			} else if (indexclass <= 4) {
				parms.put("duixiang", indexclass + "");
			} else if (indexclass <= 8) {
				parms.put("gexing", (indexclass - 4) + "");
			} else if (indexclass <= 12) {
				parms.put("changhe", (indexclass - 8) + "");
			}
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/get", mHandler, this);
		}
	}

	/**
	 * Draws the sort bar from datalis. selectindex and orderby decide how each cell looks, so the
	 * code that changes them calls notifyDataSetChanged afterwards.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datalis.length == 0 ? 0 : datalis.length;
		}

		@Override
		public Object getItem(int position) {
			return datalis[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String txt = datalis[position];
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(BrandMenuActivity.this).inflate(R.layout.item_grdorder, null);
				vh = new ViewHolder();
				vh.view_notebook = convertView.findViewById(R.id.view_notebook);
				vh.txt_notebook = (TextView) convertView.findViewById(R.id.txt_notebook);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Only the third cell shows a direction: orderby 1 adds an up arrow, 2 a down arrow,
			// and 0 none.
			if (position == 2 && orderby != 0) {
				if (orderby == 1)
					vh.txt_notebook.setText(txt + " ↑");
				else
					vh.txt_notebook.setText(txt + " ↓");
			} else
				vh.txt_notebook.setText(txt);
			// The selected cell gets red text and a red underline view. The others are reset
			// explicitly because recycled views keep their last colors.
			if (selectindex == position) {
				vh.txt_notebook.setTextColor(getResources().getColor(R.color.reds));
				vh.view_notebook.setBackgroundColor(getResources().getColor(R.color.reds));
			} else {
				vh.txt_notebook.setTextColor(Color.BLACK);
				vh.view_notebook.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		class ViewHolder {
			TextView txt_notebook;
			View view_notebook;
		}

	}

	private void InitViewPager() {
		mPager = (MyViewPager) findViewById(R.id.vPager);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		MyFragmentPagerAdapter mypa = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		mPager.setAdapter(mypa);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				selectindex = arg0;
				myadapter.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 关注或者取消关注的方法
	@SuppressWarnings("unchecked")
	private void getAddBrandCollection() {
		// Sends the follow change that the click already shows, with brandid and the logged-in
		// memberid. A true tag posts to collection/brand/add and a false one to
		// collection/brand/delete.
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Map<String, String> mapjson = gson.fromJson(msg.obj.toString(),
							new TypeToken<Map<String, String>>() {
							}.getType());
					// An empty "error" means success. The toast wording follows the tag, which
					// already holds the new state.
					if (mapjson.get("error").equals("")) {
						if ((Boolean) i_seah.getTag()) {
							Toast.makeText(getApplicationContext(), "已关注成功", Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(getApplicationContext(), "已取消关注", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
						i_seah.setTag(!(Boolean) i_seah.getTag());// not done: back to the state before the tap
						i_seah.setImageResource((Boolean) i_seah.getTag() ? R.drawable.sou_br1_1 : R.drawable.sou_br1);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions,
							Toast.LENGTH_SHORT).show();
					// A reply that cannot be parsed is treated like a refusal: the tag and icon go
					// back to their state before the tap.
					i_seah.setTag(!(Boolean) i_seah.getTag());
					i_seah.setImageResource((Boolean) i_seah.getTag() ? R.drawable.sou_br1_1 : R.drawable.sou_br1);
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("brandid", mapbrand.get("brandid"));
		parms.put("memberid", com.dralabex.waywardpoint.MainActivity.maplogin.get("memberid"));
		if ((Boolean) i_seah.getTag()) {
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "collection/brand/add", mHandler, this);
		} else {
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "collection/brand/delete", mHandler, this);
		}
	}

	// 判断是否关注的方法
	@SuppressWarnings("unchecked")
	private void getPanBrandCollection() {
		// Asks collection/brand/check whether the logged-in member follows this brand and sets the
		// tag and icon to match. It then starts the first list load whatever the reply was.
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.obj.toString().equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						getLoadDate();
						return;
					}
					Map<String, String> mapjson = gson.fromJson(msg.obj.toString(),
							new TypeToken<Map<String, String>>() {
							}.getType());
					if (mapjson.get("error").equals("")) {
						// Only the exact string "true" counts as followed; any other value shows
						// the unfollowed icon.
						if (mapjson.get("iscollection").equals("true")) {
							i_seah.setTag(true);
							i_seah.setImageResource(R.drawable.sou_br1_1);
						} else {
							i_seah.setTag(false);
							i_seah.setImageResource(R.drawable.sou_br1);
						}
					} else {
						Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
					}
					getLoadDate();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions,
							Toast.LENGTH_SHORT).show();
					getLoadDate();
				}
				super.handleMessage(msg);
			}
		};
		if (com.dralabex.waywardpoint.MainActivity.maplogin != null) {
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("brandid", mapbrand.get("brandid"));
			parms.put("memberid", com.dralabex.waywardpoint.MainActivity.maplogin.get("memberid"));
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "collection/brand/check", mHandler, this);
		}
	}
    // 向右滑动时关闭页面
    @Override  
    public boolean dispatchTouchEvent(MotionEvent event) {  
        // This runs before any child view gets the event, so the swipe also works over the grid.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();  
                y1 = event.getY();  
        }  
        if (event.getAction() == MotionEvent.ACTION_UP) {  
                x2 = event.getX();  
                y2 = event.getY();  
                // A right move of more than 50 px with vertical drift under 50 px closes the
                // screen. Down at (100, 300) and up at (180, 320) gives dx 80 and dy 20, so the
                // screen finishes and the up event is consumed.
                if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {  
                        finish();  
                        return true;  
                }  
        }  
        return super.dispatchTouchEvent(event);  
    }
	private MyAdapter myadapter;
	/**
	 * Draws one cell for each map in pagedata.data, using its title, minprice, collectioncount,
	 * sales and simg keys.
	 */
	private class MyBaseAdapter extends BaseAdapter {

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
			final Map<String, String> goods = pagedata.data.get(arg0);
			ViewHolder vh = null;
			if (arg1 == null) {
				vh = new ViewHolder();
				arg1 = LayoutInflater.from(BrandMenuActivity.this).inflate(R.layout.item_bady, null);
				vh.img_head = (ImageView) arg1.findViewById(R.id.img_head);
				vh.txt_price = (TextView) arg1.findViewById(R.id.txt_price);
				vh.txt_title = (TextView) arg1.findViewById(R.id.txt_title);
				vh.txt_zan = (TextView) arg1.findViewById(R.id.txt_zan);
				vh.txt_xiao = (TextView) arg1.findViewById(R.id.txt_xiao);
				arg1.setTag(vh);
			} else {
				vh = (ViewHolder) arg1.getTag();
			}
			LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) vh.img_head.getLayoutParams();
			// The image height is half the second value from FactoryTools.getWindowManager, less
			// twice the 10dp grid padding plus 10. If that value is 1920 and 10dp is 30 px, the
			// height is 960 - 70 = 890.
			rp.height = FactoryTools.getWindowManager(BrandMenuActivity.this)[1] / 2
					- (FactoryTools.dip2px(BrandMenuActivity.this, 10) * 2 + 10);
			vh.txt_title.setText(goods.get("title"));
			vh.txt_price.setText(goods.get("minprice") + "");
			vh.txt_zan.setText("♡ " + goods.get("collectioncount"));
			vh.txt_xiao.setText("销量 " + goods.get("sales"));
			// bitmapUtils shows default_1 until the simg image has loaded.
			bitmapUtils.display(vh.img_head, goods.get("simg"));
			return arg1;
		}

		class ViewHolder {
			ImageView img_head;
			TextView txt_title;
			TextView txt_price;
			TextView txt_zan;
			TextView txt_xiao;
		}
	}
}
