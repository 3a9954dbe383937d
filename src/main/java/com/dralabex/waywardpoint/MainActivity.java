/*
 * Hosts the app's five tab pages in a ViewPager and switches between them when the user taps a
 * GridView menu. It also exposes shared state through static fields that other screens read. On
 * creation it records itself in mac and loads a serialized map cache from the app's files
 * directory into mapobject. It takes the login entry from that cache only when a saved password
 * exists. InitViewPager builds the pages and the menu, and getPageImg fades out a start image
 * after a delay. Page changes update selectindex, which the menu adapter reads to highlight the
 * current tab.
 */
package com.dralabex.waywardpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.myadapter.MyFragmentPagerAdapter;
import com.braberia.MyViewPager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tool.AnimationSimple;
import com.tool.FactoryTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
	/**
	 * Set in onCreate; getMapObject dereferences it, so it may only be called after that.
	 */
	public static MainActivity mac = null;
	public static Map<String, Object>mapobject = null;//数据缓存中转集合
	public static Map<String, String>maplogin = null;//登录缓存集合
	public static String path = null;//缓存路径
	public static ShoppingBagFragment sbf = null;
	public static int orderid = -1;//储存订单详情
	public  HomeFragment hf = null;
	public BrandFragment bf = null;
	private List<LinearLayout>lislin = new ArrayList<LinearLayout>();//存储底部控件集合
	public List<Activity>lisactivity = new ArrayList<Activity>();//存储activity
	
	public LinearLayout lin_closelogin = null;//登录提示
	private int selectindex = 0;//当前选中菜单
	/**
	 * strtitle, iocindex and selectiocindex are parallel arrays indexed by tab position 0 to 4,
	 * and that position must match the fragment order in InitViewPager.
	 */
	private String strtitle[] = {"首页","品牌","分类","购物袋","我"};
    private int[] iocindex = {R.drawable.tab_1,R.drawable.tab_2,R.drawable.tab_3,
    		R.drawable.tab_4,R.drawable.tab_5};
    private int[] selectiocindex = {R.drawable.tab_1_1,R.drawable.tab_2_2,R.drawable.tab_3_3,
    		R.drawable.tab_4_4,R.drawable.tab_5_5};
    public MyViewPager mPager;
    private MyBaseAdapter mybaseapdapter;
    public GridView grid_view = null;
    	/**
    	 * Set by the first back press and reset 2000 ms later; a second press while it is true
    	 * finishes the activity.
    	 */
    	Boolean isExit = false;//判断是否退出程序
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mac = this;
		path = getFilesDir().getPath()+"/WaywardPoint/TableDate.obj";// the app's own storage, which no other app can replace
		// The crash reporter starts inside the same try, so if it throws, the cache is not read
		// and the empty-map fallback below applies.
		try {
			CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
			mapobject = (Map<String, Object>) FactoryTools.getReadObject(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mapobject==null){
			mapobject = new HashMap<String, Object>();
		}
		// The cached login map is used only when the "login" preferences hold a non-blank
		// password; otherwise maplogin stays null, which the menu treats as logged out.
		if(!getSharedPreferences("login",MODE_PRIVATE).getString("password", "").trim().equals(""))
			maplogin = (Map<String, String>) mapobject.get("登录");
        InitViewPager();
        getPageImg();
    }   
	/**初始化viewpager页面*/
    private void InitViewPager() {
    	mPager = (MyViewPager) findViewById(R.id.vPager);
    	mPager.setNoScroll(true);
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        // The order of adding fixes each page's index, and a menu tap passes its grid position
        // straight to setCurrentItem, so both orders must agree.
        hf = new HomeFragment();fragmentList.add(hf);//首页
        bf = new BrandFragment();fragmentList.add(bf);//品牌
        ClassificationFragment cf = new ClassificationFragment();fragmentList.add(cf);//分类
        sbf = new ShoppingBagFragment();fragmentList.add(sbf);//购物袋
        IFragment ifs = new IFragment();fragmentList.add(ifs);//我
        
        MyFragmentPagerAdapter mypa = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
    	mPager.setAdapter(mypa);
    	mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    	// A limit of 4 keeps the other four pages alive, so switching tabs does not destroy a
    	// fragment's view.
    	mPager.setOffscreenPageLimit(4);
    	mPager.SetNomScroller(true);
    	
    	grid_view = (GridView) this.findViewById(R.id.grid_views);
    	mybaseapdapter = new MyBaseAdapter();
	    grid_view.setAdapter(mybaseapdapter);
	    grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Tab 4 needs a login: while maplogin is null, a tap on it opens LoginActivity and
				// the current page stays.
				if(arg2==4&&maplogin==null){//登录提示
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					 mPager.setCurrentItem(arg2);
				}
			}});
	    lin_closelogin = (LinearLayout) findViewById(R.id.lin_closelogin);
    	lin_closelogin.setBackgroundColor(getResources().getColor(R.color.reds));
    	// Alpha 100 out of 255 makes the prompt's red background partly transparent.
    	lin_closelogin.getBackground().setAlpha(100); 
		// The prompt's first child closes it with a 500 ms animation and its third child opens the
		// login screen, so the layout needs at least three children.
		lin_closelogin.getChildAt(0).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AnimationSimple.disappear(lin_closelogin, 500);//关闭登录提示助手
			}});
		lin_closelogin.getChildAt(2).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {//登录界面	
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
			}});
    }
    private void getPageImg() {
    	
    	// Created on the main thread in onCreate, so its messages are handled there and the
    	// animation starts on the UI thread even though the Timer fires on its own thread.
    	final Handler mHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			// Fades the start image from opaque to invisible over 4000 ms while it scales;
    			// fill-after keeps it invisible when the animation ends.
    			AlphaAnimation ap = new AlphaAnimation(1.0f,0);
    			ap.setDuration(4000);
    			ap.setFillAfter(true);
    			
    			AnimationSet as = new AnimationSet(true);
    			as.addAnimation(AnimationSimple.scale(null,4000, 1, 1.2f));
    			as.addAnimation(ap);
    			as.setFillAfter(true);
    			as.setFillEnabled(true);
    			
    			findViewById(R.id.img_iv).startAnimation(as);
    			as.startNow();
    			super.handleMessage(msg);
    		}
    	};
    	final Timer timer = new Timer();
    	// Runs once, 1000 ms after onCreate, only to hand the work off to mHandler.
    	timer.schedule(new TimerTask() {
			@Override
			public void run() {
					mHandler.sendMessage(new Message());
					timer.cancel();// one task: its thread ends with it
			}
		},1000);
	}
    /**当前选择*/
    private void getSelectPage(int selectindex){
    	for (int i = 0; i < lislin.size(); i++) {
    		TextView tv = (TextView) lislin.get(i).getChildAt(1);
    		ImageView iv =  (ImageView) lislin.get(i).getChildAt(0);
			// Positions 0 and 1 have their own icons, and every later position shares the tab_3
			// pair.
			switch (i) {
			case 0:
				if(i==selectindex){
					tv.setTextColor(getResources().getColor(R.color.reds));
					iv.setImageResource(R.drawable.tab_1_1);
				}else{
					tv.setTextColor(getResources().getColor(R.color.grays));
					iv.setImageResource(R.drawable.tab_1);
				}
				break;
			case 1:
				if(i==selectindex){
					tv.setTextColor(getResources().getColor(R.color.reds));
					iv.setImageResource(R.drawable.tab_2_2);
				}else{
					tv.setTextColor(getResources().getColor(R.color.grays));
					iv.setImageResource(R.drawable.tab_2);
				}
				break;
			default:
				if(i==selectindex){
					tv.setTextColor(getResources().getColor(R.color.reds));
					iv.setImageResource(R.drawable.tab_3_3);
				}else{
					tv.setTextColor(getResources().getColor(R.color.grays));
					iv.setImageResource(R.drawable.tab_3);
				}
				break;
			}
		}
    }    
    /**
	   * ViewPager的监听器
	   * 当ViewPager中页面的状态发生改变时调用
	   *
	   */
	 private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		 @Override
		  public void onPageScrollStateChanged(int arg0) {}
		 @Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
		 @Override
		  public void onPageSelected(int arg0) {
		   // Stored before notifyDataSetChanged so the adapter redraws with the new tab
		   // highlighted.
		   selectindex = arg0;
		   // On the shopping bag page, if its edit toggle reads "完成", a simulated tap runs that
		   // view's own click handler; this relies on ShoppingBagFragment having created sfa.
		   if(selectindex==3&&ShoppingBagFragment.sfa.txt_ebi.getText().toString().equals("完成")){
			   ShoppingBagFragment.sfa.txt_ebi.performClick();
		   }else if(selectindex==4){
			   IFragment.get6itemCount();
		   }
		   mybaseapdapter.notifyDataSetChanged();
	  }
	 }
	 /**
	  * 读取保存在本地的缓存集合
	  */
	 public static void getMapObject(){
		// Unlike onCreate, this reloads maplogin from the cache whatever the saved password is,
		// and it throws if mac is still null.
		path = mac.getFilesDir().getPath()+"/WaywardPoint/TableDate.obj";
		try {
			mapobject = (Map<String, Object>) FactoryTools.getReadObject(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mapobject==null){
			mapobject = new HashMap<String, Object>();
		}
		// Null when the cache has no "登录" entry, or when the cache could not be read and was
		// replaced by an empty map.
		maplogin = (Map<String, String>) mapobject.get("登录");
	 }
	 	/**
		 * 退出应用程序
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag=false;
			if(keyCode==KeyEvent.KEYCODE_BACK){
				if(isExit){
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "再按一次退出任性点", Toast.LENGTH_SHORT).show();
					isExit = true;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isExit = false;// a second press counts only while the prompt shows
						}
					}, 2000);
				}
			}else{
				flag = super.onKeyDown(keyCode, event);
			}
			return flag;
		}
	  
	  /**
	   * Feeds the bottom menu with one cell per title, five in all.
	   */
	  private class MyBaseAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				return strtitle.length;
			}
			@Override
			public Object getItem(int arg0) {
				return strtitle[arg0];
			}
			@Override
			public long getItemId(int arg0) {
				return arg0;
			}
			class ViewHolder{
				ImageView img_vi;
				TextView txt_titles;
			}
			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				ViewHolder vh = null;
				// Cells are reused: a new item_menu row is inflated only when no recycled view is
				// passed in, and its image and text children are cached in a ViewHolder tag.
				if(arg1==null){
					vh = new ViewHolder();
					LinearLayout lin = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.item_menu, null);
					vh.img_vi = (ImageView) lin.getChildAt(0);
					vh.txt_titles = (TextView) lin.getChildAt(1);
					arg1 = lin;
					arg1.setTag(vh);
				}else{
					vh = (ViewHolder) arg1.getTag();
				}
				// Every bind resets both the icon and the colour, because a recycled cell may
				// still show the previous highlight.
				if(selectindex==arg0){
					vh.img_vi.setImageResource(selectiocindex[arg0]);
					vh.txt_titles.setTextColor(getResources().getColor(R.color.reds));
				}else{
					vh.img_vi.setImageResource(iocindex[arg0]);
					vh.txt_titles.setTextColor(getResources().getColor(R.color.grays));
				}
				vh.txt_titles.setText(strtitle[arg0]);
				return arg1;
			}
	  }
	  /**重新回到界面时刷新*/
	  @Override
	protected void onRestart() {
			// Runs when the activity comes back from being stopped: it clears the activity list
			// and refreshes the personal tab's counts if that tab is showing.
			lisactivity.clear();
			if(selectindex==4)
			   IFragment.get6itemCount();
			super.onRestart();
	  }
}
