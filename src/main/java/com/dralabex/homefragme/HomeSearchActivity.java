/*
 * Searches goods by a typed keyword and shows them in a pull-to-refresh list, falling back to
 * recommended goods when a search returns nothing. A search starts from the search button or from
 * a grid of up to eight keyword labels, which come from a built-in list or from the "商品搜索" entry
 * saved in MainActivity.mapobject. getSearchDate and getTuiDate both send a GET to good/get and
 * replace pagedata in their Handler, which the adapter then reads. refbol allows one request at a
 * time, and selectbol decides which request a refresh or load-more repeats.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.waywardpoint.BrandFragment;
import com.dralabex.waywardpoint.HomeFragment;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.braberia.MyProgressDialog;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullableListView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 宝贝搜索页
 */
public class HomeSearchActivity extends Activity{
	
	/**
	 * Shown before a search starts and dismissed by whichever Handler receives the next reply.
	 */
	private Dialog MyLoadDialog;
	private EditText selectedit;//用户输入宝贝条件
	/**
	 * Default labels; getGridLayInit swaps in the saved list when one exists, and
	 * getSetQueryRecord edits and stores back that same object.
	 */
	private List<String> listitle=new ArrayList<String>();
	/**
	 * The requests always ask for rows from 0 up to pages*20, so a higher page re-fetches every
	 * earlier row as well.
	 */
	private int pages=1;//宝贝分页值
	private PullableListView listview;//装宝贝的listview
	private MyBaseAdapter mba;
	private PullToRefreshLayout mPullListView;
	/**
	 * Each reply replaces this object whole rather than appending to it; the adapter and the item
	 * click both index into its data list.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private BitmapUtils bitmapUtils = null;
	/**
	 * Set when a request is sent and cleared first thing in the reply Handler, so a failed or odd
	 * reply still unblocks the next request.
	 */
	private Boolean refbol=false;//防止快速点击发送多个请求
	/**
	 * True only after a search returned rows; refresh and load-more then repeat the search instead
	 * of the recommended list.
	 */
	private Boolean selectbol=false;//当前列表是否为搜索结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homesearch);
		// Registers this activity in the list held by MainActivity.mac.
		MainActivity.mac.lisactivity.add(this);
		// Every image in the list shows default_1 while loading, then fades in over 500 ms.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		AlphaAnimation ta = new AlphaAnimation(0.0f, 1.0f);
		ta.setDuration(500);
		bitmapUtils.configDefaultImageLoadAnimation(ta);

		ImageView txt_delete=(ImageView) findViewById(R.id.txt_delete);
		selectedit=(EditText) findViewById(R.id.edi_search);
		selectedit.setHint("搜索\"生日\"宝贝");
		txt_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedit.setText("");
			}
		});
		ImageView img_cancel=(ImageView) findViewById(R.id.img_cancel);
		img_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txt_search=(TextView) findViewById(R.id.txt_search);//搜索宝贝按钮
		txt_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the label clicks, this shows the dialog with no message text.
				MyLoadDialog = MyProgressDialog.MyLoadShowDialog(
						HomeSearchActivity.this, null);
				// A new search starts again from the first 20 rows.
				pages = 1;
				getSearchDate();
			}
		});
		// Each shortcut icon passes its index 1 to 5 to MyClickAccountre, whose switch decides
		// where it goes.
		findViewById(R.id.img_serh1).setOnClickListener(new MyClickAccountre(1));
		findViewById(R.id.img_serh2).setOnClickListener(new MyClickAccountre(2));
		findViewById(R.id.img_serh3).setOnClickListener(new MyClickAccountre(3));
		findViewById(R.id.img_serh4).setOnClickListener(new MyClickAccountre(4));
		findViewById(R.id.img_serh5).setOnClickListener(new MyClickAccountre(5));
		listitle.add("被子");listitle.add("家纺");
		listitle.add("男票");listitle.add("四件套");
		listitle.add("双立人");listitle.add("女装");
		listitle.add("抱枕");listitle.add("鞋坊裙");
		// onCreate sends no request, so the list stays empty until a search or a pull gesture
		// runs.
		getGridLayInit();
		getInit();
	}
	
	private void getGridLayInit(){
		// MainActivity.getMapObject is called first whenever the shared map is still null.
		if(MainActivity.mapobject==null)MainActivity.getMapObject();
		if(MainActivity.mapobject.get("商品搜索")!=null){
			listitle=(List<String>) MainActivity.mapobject.get("商品搜索");
		}
		GridLayout lin_add1 = ((GridLayout) findViewById(R.id.grid_lay));
		lin_add1.removeAllViews();
		for (int i = 0; i < listitle.size(); i++) {
			// At most eight labels are shown, even if the saved list is longer.
			if(i==8)break;
			final String str=listitle.get(i);
			TextView txt = new TextView(this);
			txt.setText(str);
			txt.setPadding(10,5,10,5);
			txt.setTextSize(15);
			txt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyLoadDialog = MyProgressDialog.MyLoadShowDialog(HomeSearchActivity.this, "正在玩命搜索...");
					// Filling the box first makes the request and the recorded history use this
					// label's text.
					selectedit.setText(str);
					pages = 1;
					getSearchDate();
				}
			});
			// Indices 0 to 7 share four backgrounds in pairs, e.g. 0 and 5 both get lable1_shapes.
			if(i==0||i==5)
				txt.setBackgroundResource(R.drawable.lable1_shapes);
			if(i==1||i==7)
				txt.setBackgroundResource(R.drawable.lable2_shapes);
			if(i==2||i==4)
				txt.setBackgroundResource(R.drawable.lable3_shapes);
			if(i==3||i==6)
				txt.setBackgroundResource(R.drawable.lable4_shapes);
			
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.setMargins(10, 5, 5, 10);
			txt.setLayoutParams(lp);
			
			lin_add1.addView(txt);
		}
	}
	//记录搜索记录
	private void getSetQueryRecord(){
		// The trimmed text matches what getSearchDate sent as the title.
		String title=selectedit.getText().toString().trim();
		// Empty or already-listed keywords are not recorded again.
		if(!listitle.contains(title)&&title.length()!=0){
			// Inserting at the front and then dropping the last entry keeps the size fixed: eight
			// labels stay eight, and the oldest one falls off. With an empty list, the new keyword
			// is removed again at once.
			listitle.add(0, title);
			listitle.remove(listitle.size()-1);
			if(MainActivity.mapobject==null)MainActivity.getMapObject();
			MainActivity.mapobject.put("商品搜索", listitle);
			// The whole shared map is written to MainActivity.path, so the history survives a
			// restart.
			FactoryTools.getWriteObject(MainActivity.mapobject,MainActivity.path);
		}
	}
	private void getInit() {
		mPullListView = (PullToRefreshLayout) findViewById(R.id.list_pullref);
		listview = (PullableListView) findViewById(R.id.pullablelistview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setDivider(new ColorDrawable(Color.WHITE));
		listview.setDividerHeight(30);
		listview.setVerticalScrollBarEnabled(false);
		mba = new MyBaseAdapter();
		listview.setAdapter(mba);
		// A padding of 10 dp is converted to pixels for this screen's density.
		int pid = FactoryTools.dip2px(this, 10);
		listview.setPadding(pid, pid, pid, pid);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HomeSearchActivity.this,
						BabyDetailsActivity.class);// 宝贝详情
				// The position indexes pagedata.data directly, and the row's map is passed as the
				// detail screen's "mapbrand" extra.
				intent.putExtra("mapbrand",
						(Serializable) pagedata.data.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
			}
		});
		// Pauses image loading while the list flings, but not during a plain scroll.
		listview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
		// 下啦刷新上啦加载
		mPullListView
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// A pull-down reloads from the first page of whichever list is showing.
						pages = 1;
						if(selectbol)getSearchDate();
						else getTuiDate();
					}
					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// A pull-up widens the range instead of fetching the next slice; e.g.
						// pages 3 asks for from 0 to 60.
						pages++;
						if(selectbol)getSearchDate();
						else getTuiDate();
					}
				});
	}
	/**获取匹配用户条件的宝贝
	 */
	private void getSearchDate() {
		// While a request is in flight, calls return silently and nothing is queued.
		if(!refbol){
			refbol=true;
			final Gson gson = new Gson();
			Handler mHandler = new Handler() {
	
				@Override
				public void handleMessage(Message msg) {
					refbol=false;
					try {
						if (MyLoadDialog != null) MyLoadDialog.dismiss();
						// Both indicators are finished because the request may have come from
						// either gesture.
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						String json = (String) msg.obj;
						// A reply of "exception" shows the network error and leaves the current
						// list unchanged.
						if (json.equals("exception")) {
							Toast.makeText(getApplicationContext(),
									R.string.exception, Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							pagedata = gson
									.fromJson(
											json,
											new TypeToken<ListCommodity<Map<String, String>>>() {
											}.getType());
							// With no match, the list is hidden, the recommendation hint is shown,
							// and recommended goods are fetched; this works because refbol was
							// already cleared above.
							if(pagedata.data.size()==0){
								Toast.makeText(getApplicationContext(),
										"未找到符合条件的宝贝", Toast.LENGTH_SHORT).show();
								mPullListView.setVisibility(View.INVISIBLE);
								findViewById(R.id.txt_tui).setVisibility(View.VISIBLE);
								selectbol=false;
								getTuiDate();
							}else{
								// Only a search that found rows is added to the keyword history.
								getSetQueryRecord();
								mPullListView.setVisibility(View.VISIBLE);
								selectbol=true;
								findViewById(R.id.txt_tui).setVisibility(View.GONE);
							}
							// Pull-up stays enabled while the server reports more pages than
							// loaded; e.g. pageCount 3 with pages 1 allows it, pages 3 does not.
							if (pagedata.getPageCount() > pages) 
								mPullListView.setLoadpullUp(true);
							else mPullListView.setLoadpullUp(false);
							mba.notifyDataSetChanged();
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.exceptions, Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
	
			};
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("from", "0");
			parms.put("to", pages*20+"");
			parms.put("title", selectedit.getText().toString().trim());
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/get", mHandler,
					this);
		}
	}
	//推荐的商品
	private void getTuiDate(){
		if(!refbol){
			refbol=true;
			final Gson gson = new Gson();
			Handler mHandler = new Handler() {
	
				@Override
				public void handleMessage(Message msg) {
					refbol=false;
					try {
						if (MyLoadDialog != null) MyLoadDialog.dismiss();
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						String json = (String) msg.obj;
						if (json.equals("exception")) {
							Toast.makeText(getApplicationContext(),
									R.string.exception, Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							pagedata = gson
									.fromJson(
											json,
											new TypeToken<ListCommodity<Map<String, String>>>() {
											}.getType());
							// The list is only made visible here, never hidden, so an empty reply
							// keeps whatever visibility it had.
							if(pagedata.data.size()!=0)
								mPullListView.setVisibility(View.VISIBLE);
							if (pagedata.getPageCount() > pages) 
								mPullListView.setLoadpullUp(true);
							else mPullListView.setLoadpullUp(false);
							mba.notifyDataSetChanged();
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.exceptions, Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
	
			};
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("from", "0");
			parms.put("to", (pages*20)+"");
			// The recommended request sends this flag and no title.
			parms.put("isrecommend", "1");
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/get", mHandler,
					this);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
	private class MyBaseAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// The count comes from pagedata, so notifyDataSetChanged must follow each time
			// pagedata is replaced.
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
			Map<String, String> goods=pagedata.data.get(position);
			ViewHolder vh=null;
			// A new row view is inflated only when none is recycled; a recycled row reuses its
			// holder from the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(HomeSearchActivity.this)
						.inflate(R.layout.item_searchbady, null);
				vh.img_head=(ImageView) convertView.findViewById(R.id.img_head);
				vh.txt_price=(TextView) convertView.findViewById(R.id.txt_price);
				vh.txt_title=(TextView) convertView.findViewById(R.id.txt_title);
				vh.txt_zan=(TextView) convertView.findViewById(R.id.txt_zan);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			vh.txt_title.setText(goods.get("title"));
			vh.txt_price.setText("¥"+goods.get("minprice"));
			vh.txt_zan.setText("♡ "+goods.get("collectioncount"));
			// Loads the simg address with the loading image and fade set up in onCreate.
			bitmapUtils.display(vh.img_head, goods.get("simg"));
			return convertView;
		}
		class ViewHolder{
			ImageView img_head;
			TextView txt_price,txt_title,txt_zan;
		}
	}
	
	/**
	 * Fades a loaded bitmap in over 500 ms, starting from a transparent layer.
	 */
	public class CustomBitmapLoadCallBack extends
	DefaultBitmapLoadCallBack<ImageView> {

		private final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
				Color.TRANSPARENT);

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}


			private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
							new Drawable[] {
									TRANSPARENT_DRAWABLE,
									new BitmapDrawable(imageView.getResources(),
											bitmap) });
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		}

	}
	
	/**
	 * Down and up points of the last touch, used to detect a rightward swipe.
	 */
	float x1;
	float y1;
	float x2;
	float y2;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// A right move over 50 px with less than 50 px vertical drift closes the screen; e.g.
			// down (100,200) and up (180,230) gives dx 80 and dy 30, so it closes. Returning true
			// keeps the up event from reaching the views.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Indices 1 to 4 set MainActivity's pager to page 0 or 1, click a tab kept as a static field
	 * of HomeFragment or BrandFragment, and close this screen. Index 5 opens BrandMenuActivity
	 * with 2 and leaves this screen open, and any other index does nothing.
	 */
	class MyClickAccountre implements OnClickListener{
		private int index=0;
		public MyClickAccountre(int index) {
			this.index=index;
		}
		@Override
		public void onClick(View v) {
			switch (index) {
			case 1:
				MainActivity.mac.mPager.setCurrentItem(0);
				HomeFragment.lin_tab1.performClick();
				finish();
				break;
			case 2:
				MainActivity.mac.mPager.setCurrentItem(0);
				HomeFragment.lin_tab2.performClick();
				finish();
				break;
			case 3:
				MainActivity.mac.mPager.setCurrentItem(1);
				BrandFragment.lin_tab1.performClick();
				finish();
				break;
			case 4:
				MainActivity.mac.mPager.setCurrentItem(1);
				BrandFragment.lin_tab2.performClick();
				finish();
				break;
			case 5:
				Intent intent = new Intent(
						HomeSearchActivity.this,
						BrandMenuActivity.class);// 品牌分类
				intent.putExtra("mapbrand", Integer.valueOf(2));
				startActivity(intent);
				break;
			}
		}
	}
}
