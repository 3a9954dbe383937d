/*
 * Shows brands as a two-column image grid filled page by page from the brand/get endpoint, twenty
 * rows per request. onCreateView wires the grid, its adapter and the pull-to-refresh layout, then
 * requests page 1 at once. Pull-down resets pages to 1, pull-up increments it, and both call
 * getLoadDate. Its Handler merges each response into the shared pagedata list, which the adapter
 * reads directly, and turns pull-up loading on or off from the total count.
 */
package com.dralabex.fragme;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.homefragme.BrandMenuActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.MyProgressDialog;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullableGridView;
import com.tool.AsyncImageLoader;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *	品牌页
 */
public class BrandFragmentOne extends Fragment {
	private View messageLayout;


	/**
	 * 1-based page of the latest request. getLoadDate turns it into the request offset, and the
	 * response handler lowers it again when a later page fails.
	 */
	private int pages = 1;
	/**
	 * Created in onCreateView just before the first load. Each response dismisses it, whatever the
	 * outcome.
	 */
	private Dialog MyLoadDialog;


	private PullableGridView gridview;
	private int pid;
	private FragmentActivity fa;
	private PullToRefreshLayout mPullGridView;


	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();//首页数据
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();//异步图片
	private MyBaseAdapter mba = null;//首页适配器
	private BitmapUtils bitmapUtils = null;//加载

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fa = this.getActivity();
		bitmapUtils = new BitmapUtils(fa);//网络缓存框架
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		messageLayout = inflater.inflate(R.layout.fragment_hometwo, container, false);
		gridview = (PullableGridView) messageLayout.findViewById(R.id.pullablegridview);//品牌的布局
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉listview、gridview 点击行的颜色

		gridview.setNumColumns(2);//品牌列表列数

		gridview.setVerticalScrollBarEnabled(false);
		gridview.setVerticalSpacing(20);//垂直间距
		gridview.setHorizontalSpacing(20);//水平间距
		mba = new MyBaseAdapter();
		gridview.setAdapter(mba);
		// Ten dp in pixels. It serves as the grid padding and also enters the tile height computed
		// in getView, so changing it changes both.
		pid = FactoryTools.dip2px(fa, 10);
		gridview.setPadding(pid, pid, pid, pid);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent=new Intent(fa,BrandMenuActivity.class);
				intent.putExtra("mapbrand", (Serializable)pagedata.data.get(position));
				startActivity(intent);
			}
		});	


		mPullGridView = (PullToRefreshLayout) messageLayout.findViewById(R.id.grid_pullref);
		mPullGridView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The handler clears old rows only when pages is 1, so this reset makes a refresh
				// replace the list rather than append to it.
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;//页数
				getLoadDate();
			}
		});

		final ImageView iamge_totops = (ImageView) messageLayout.findViewById(R.id.image_totops);
		//透明度
		iamge_totops.getBackground().setAlpha(100);
		iamge_totops.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gridview.setSelection(0);
			}
		});


		// The xUtils wrapper forwards scroll events to the inner listener, and its two flags set
		// when bitmapUtils pauses image loading. The inner listener shows the back-to-top button
		// when the first visible row moves down. It hides the button only back at row 0, and
		// otherwise returns without storing the position. For example, last 0 and first 3 shows it
		// and stores 3; first 2 returns early; first 0 hides it and stores 0.
		gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true, new AbsListView.OnScrollListener() {
			private int lastVisibleItemPosition = 0;// 标记上次滑动位置
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int arg2, int arg3) {
				if (firstVisibleItem > lastVisibleItemPosition) {
					iamge_totops.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < lastVisibleItemPosition && gridview.getFirstVisiblePosition() == 0) {
					iamge_totops.setVisibility(View.GONE);
				} else {
					return;
				}
				lastVisibleItemPosition = firstVisibleItem;
			}
		}));

		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(fa, null);//加载对话框
		getLoadDate();

		return messageLayout;
	}

	/**
	 * 加载当前页的品牌数据
	 */
	private void getLoadDate() {

		final Gson gson = new Gson();
		// Bound to the Looper of the thread calling getLoadDate, so handleMessage runs there and
		// may touch views. msg.obj is expected to hold the response body as a String.
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				try{
					if(MyLoadDialog != null){
						MyLoadDialog.dismiss();
					}
					// Both indicators are closed because the handler can't tell which gesture
					// started this request.
					mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
					mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);

					String json = (String) msg.obj;
					if(json.equals("exception")){//服务器端异常
						Toast.makeText(fa.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						if(pages > 1) pages--;// the failed page is asked for again on the next load-more
						return;
					}

					// The TypeToken carries the full generic type, which erasure would otherwise
					// lose.
					ListCommodity<Map<String, String>> liscomm = gson.fromJson(json, new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());

					if(pages == 1){
						pagedata.data.clear();
					}

					pagedata.data.addAll(liscomm.data);
					pagedata.count = liscomm.count;

					if(pagedata.data.size() ==0){
						Toast.makeText(fa.getApplicationContext(), "暂无品牌列表！", Toast.LENGTH_SHORT).show();
					}

					// getPageCount rounds count up to pages of 20. With count 45 that gives 3, so
					// pull-up stays on after page 2 and is turned off after page 3.
					if(pagedata.getPageCount() > pages){
						mPullGridView.setLoadpullUp(true);
					}else {
						mPullGridView.setLoadpullUp(false);
					}
					mba.notifyDataSetChanged();

				}catch(Exception e){
					// Reached on any failure, such as unparseable JSON or a null body. A toast is
					// shown, the list keeps its earlier rows and a failed page is asked for again.
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					if(pages > 1) pages--;
				}

				super.handleMessage(msg);
			}
		};

		Map<String, String> parms = new HashMap<String, String>();
		// Page 3 asks for twenty rows starting at offset (3 - 1) * 20 = 40.
		parms.put("from", (pages-1)*20+""); //起始位置
		parms.put("to", "20"); //数量
		HttpUtils.sendGetMessage(parms, HttpUtils.path+"brand/get", mHandler, fa);
	}


	private class MyBaseAdapter extends BaseAdapter{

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

			// Rows are recycled. A view is inflated only when none is offered, and its ViewHolder
			// tag spares later findViewById calls.
			if(convertView == null){

				vh = new ViewHolder();
				convertView = LayoutInflater.from(fa).inflate(R.layout.item_home, null);
				vh.imgBrand = (ImageView) convertView.findViewById(R.id.img_brand);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vh.imgBrand.getLayoutParams();
			// Half the second value returned by FactoryTools.getWindowManager, minus twice the
			// padding and 10. With 1920 and pid 30 that is 960 - 70 = 890 pixels.
			rp.height = FactoryTools.getWindowManager(fa)[1]/2 - (pid*2 + 10);

			FactoryTools.setViewTreeHeight(vh.imgBrand, 1);

			// Loads the row's simg URL asynchronously, showing default_1 until it arrives.
			bitmapUtils.display(vh.imgBrand, mapdata.get("simg"));
			return convertView;
		}



		class ViewHolder{
			ImageView imgBrand;
		}
	}
}
