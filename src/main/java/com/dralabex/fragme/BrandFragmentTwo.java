/*
 * Shows theme entries as a vertical image list, fetched from brand/get with istheme=1, twenty rows
 * per page. Nothing is requested in onCreateView. setUserVisibleHint loads page 1 the first time
 * the fragment becomes visible, using pages == 0 as the not-yet-loaded marker. After that, the
 * pull-to-refresh callbacks and the XListView listener methods move pages and call getLoadDate.
 * Its Handler merges each response into pagedata, which MyBaseAdapter reads directly. Tapping a
 * row opens BrandMenuActivity with that row's map.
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
import com.mylistview.XListView;
import com.braberia.MyProgressDialog;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullableListView;
import com.tool.AsyncImageLoader;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *	专题页
 */
public class BrandFragmentTwo extends Fragment implements XListView.IXListViewListener {

	private View messageLayout;

	/**
	 * Created only in setUserVisibleHint, so it stays null until the first visible load. That is
	 * why the handler checks for null before dismissing.
	 */
	private Dialog MyLoadDialog;
	/**
	 * 0 means nothing has been requested yet. After the first load it holds the 1-based page of
	 * the latest request.
	 */
	private int pages = 0;

	private FragmentActivity fa;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	private  int pid ; 

	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();//首页数据
	private PullableListView lisviwe;
	private PullToRefreshLayout mPullListView;

	private MyBaseAdapter mba;

	private String[] StrTitle = new String[]{"单肩包", "手提包", "斜挎包", "公文包", "钱包", "手包", "双肩包", "旅行包", "拉杆箱","化妆包","腰包","小型皮具"};

	private boolean isScrolling = true;

	private BitmapUtils bitmapUtils = null;//加载
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fa = this.getActivity();
		messageLayout = inflater.inflate(R.layout.fragment_homeone, container, false);
		bitmapUtils = new BitmapUtils(fa);//加载
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		mPullListView = (PullToRefreshLayout) messageLayout.findViewById(R.id.list_pullref);
		lisviwe = (PullableListView) messageLayout.findViewById(R.id.pullablelistview);//专题的布局
		lisviwe.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉listview 点击行的颜色

		lisviwe.setDivider(new ColorDrawable(Color.WHITE));
		lisviwe.setDividerHeight(35);//分割线大小
		pid = FactoryTools.dip2px(fa, 10);
		lisviwe.setPadding(pid, pid, pid, pid);
		lisviwe.setVerticalScrollBarEnabled(false);

		mba = new MyBaseAdapter();
		lisviwe.setAdapter(mba);

		lisviwe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(fa,BrandMenuActivity.class);
				intent.putExtra("mapbrand", (Serializable)pagedata.data.get(position));
				startActivity(intent);
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Back to page 1, so the handler clears old rows instead of appending.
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
				lisviwe.setSelection(0);
			}
		});

		// The button appears when the first visible row moves down and hides only after scrolling
		// back to row 0. Any other move returns early and keeps lastVisibleItemPosition, so after
		// going from row 5 to row 3 the next comparison is still against 5.
		lisviwe.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true, new AbsListView.OnScrollListener() {

			private int lastVisibleItemPosition = 0;// 标记上次滑动位置    

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int arg2, int arg3) {
				if (firstVisibleItem > lastVisibleItemPosition) {
					iamge_totops.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < lastVisibleItemPosition && lisviwe.getFirstVisiblePosition() == 0) {
					iamge_totops.setVisibility(View.GONE);
				} else {
					return;
				}
				lastVisibleItemPosition = firstVisibleItem;
			}
		}));


		return messageLayout;
	}

	private void getLoadDate() {

		final Gson gson = new Gson();
		// Bound to the calling thread's Looper, so the response is handled there and may update
		// the list. msg.obj is expected to hold the body as a String.
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				try{
					if(MyLoadDialog != null){
						MyLoadDialog.dismiss();
					}
					// Both indicators are closed, since a response can follow either gesture.
					mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);

					String json = (String) msg.obj;
					if(json.equals("exception")){//服务器端异常
						Toast.makeText(fa.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						if(pages > 1) pages--;// the failed page is asked for again on the next load-more
						return;
					}

					ListCommodity<Map<String, String>> liscomm = gson.fromJson(json, new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());

					// Page 1 replaces the list. Later pages append, and count is taken from the
					// newest response.
					if(pages == 1){
						pagedata.data.clear();
					}

					pagedata.data.addAll(liscomm.data);
					pagedata.count = liscomm.count;

					if(pagedata.data.size() ==0){
						Toast.makeText(fa.getApplicationContext(), "暂无品牌列表", Toast.LENGTH_SHORT).show();
					}

					// With count 30 getPageCount gives 2, so pull-up is enabled after page 1 and
					// disabled after page 2.
					if(pagedata.getPageCount() > pages){
						mPullListView.setLoadpullUp(true);
					}else {
						mPullListView.setLoadpullUp(false);
					}
					mba.notifyDataSetChanged();

				}catch(Exception e){
					// Any parse or null failure shows a toast, the earlier rows stay in place and
					// a failed page is asked for again.
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					if(pages > 1) pages--;
				}
				
				super.handleMessage(msg);
			}
		};

		Map<String, String> parms = new HashMap<String, String>();
		// Page 1 starts at offset 0, page 2 at 20.
		parms.put("from", (pages-1)*20+"");//起始位置
		parms.put("to", "20"); //数量
		parms.put("istheme", "1");//专题

		HttpUtils.sendGetMessage(parms, HttpUtils.path+"brand/get", mHandler, fa);
	}


	/**
	 * 页面首次可见时加载第一页
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// Runs once, because after the first load pages is at least 1. If that first page
			// fails, pages stays 1 and later visibility changes don't retry it.
			if(pages == 0){
				pages = 1 ;
				MyLoadDialog = MyProgressDialog.MyLoadShowDialog(fa, null);
				getLoadDate();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Applies the same page handling as the PullToRefreshLayout callbacks, through the
		// XListView listener interface.
		pages = 1;
		getLoadDate();

	}

	@Override
	public void onLoadMore() {
		pages++;//页数
		getLoadDate();
	}

	/**
	 * Serves pagedata.data as is, so new rows appear only after notifyDataSetChanged. Item ids are
	 * just positions.
	 */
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

			// A view is inflated only when none is offered for reuse. The ViewHolder tag spares
			// later findViewById calls.
			if(convertView == null){
				
				vh = new ViewHolder();
				convertView = LayoutInflater.from(fa).inflate(R.layout.item_home, null);
				vh.imgBrand = (ImageView) convertView.findViewById(R.id.img_brand);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vh.imgBrand.getLayoutParams();
			// Half the second FactoryTools.getWindowManager value after removing both paddings.
			// With 1920 and pid 30 this is (1920 - 60) / 2 = 930 pixels.
			rp.height = (FactoryTools.getWindowManager(fa)[1] - pid*2)/2;
		
			// Rows use the simg_theme URL, with default_2 shown while loading.
			bitmapUtils.display(vh.imgBrand, mapdata.get("simg_theme"));

			return convertView;
		}



		class ViewHolder{
			ImageView imgBrand;
		}
	}



}
