/*
 * Runs the shopping cart screen inside a layout and FragmentActivity passed in by the host.
 * onCreateView wires the pull-to-refresh list, the select-all box, the edit/done toggle and the
 * checkout/delete button, and it must run before anything else because it sets fa, mba and the
 * views. getLoadDate fetches cart rows from cart/get and replaces pagedata, and the adapter's
 * getCount clears the selection whenever refbol is set. Selection is kept in step across
 * selectedMap, lisbrand, strcartid, selectcount and countprice. Row +/- buttons and the attribute
 * popup send cart/update. Every request gets its own Handler that receives the reply string in
 * msg.obj.
 */
package com.dralabex.waywardpoint;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.BabyDetails;
import com.entity.ListCommodity;
import com.entity.ShoppingBag;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.ifragme.ConfirmOrderActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.FlowLayout;
import com.braberia.MyProgressDialog;
import com.pullyorefreshlayout.PullToRefreshLayout;
import com.pullyorefreshlayout.PullToRefreshLayout.OnRefreshListener;
import com.pullyorefreshlayout.PullableListView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends nothing: it holds view references and cart state for the host FragmentActivity, and the
 * adapter and listeners share that state through its fields.
 */
public class ShoppingBagFragmentActivity {
	/**
	 * 加载数据的等待框，和刷新控件
	 */
	public Dialog MyLoadDialog;
	/**
	 * A refresh resets pages to 1 and a load-more adds one to it, and both then reload the whole
	 * range from row 0.
	 */
	public PullToRefreshLayout mPullListView;
	private PullableListView lisviwe;

	/**
	 * Fragment的Activity
	 */
	private FragmentActivity fa;
	/**
	 * 外面的fragment的展示布局
	 */
	private LinearLayout messageLayout;
	
	public MyBaseAdapter mba;
	/**
	 * Starts at 0, so a load before any refresh asks for rows 0 to 0, and pages=2 asks for rows 0
	 * to 40.
	 */
	public int pages=0;
	/**
	 * Replaced as a whole by each successful load, and the adapter reads its data list directly.
	 */
	public ListCommodity<ShoppingBag> pagedata=new ListCommodity<ShoppingBag>();
	/**
	 * 固定的提交的数据
	 */
	private List<ShoppingBag> lisbrand=new ArrayList<ShoppingBag>();
	
	/**
	 * 编辑和完成，结算和删除,全部和选中的个数
	 */
	public TextView txt_ebi;
	/**
	 * Shows jiebian followed by the ticked count, for example "结算(3)".
	 */
	private TextView txt_suan;
	
	/**
	 * zongcount sums the stock of one attribute group in AddAttribute, and selectcount counts the
	 * rows ticked now.
	 */
	private int zongcount=0,selectcount=0;
	/**
	 * While true, the next getCount call clears every selection field and resets the total and the
	 * select-all box.
	 */
	private Boolean refbol=true;///当编辑时，刷新listview
	/**
	 * Each id is added with a leading comma, as in ",12,15", and getDeletebady strips the first
	 * character.
	 */
	private String strcartid="";///传值是所有的id集合
	/**
	 * "结算" in normal mode and "删除" in edit mode, and the bottom button uses it to choose between
	 * checkout and delete.
	 */
	private String jiebian="结算";///当编辑和完结的切换
	/**
	 * 所有的选择键，哪些是选中的，哪些是没选中的
	 */
	private Gson gson=new Gson();
	/**
	 * Keyed by row position, and getView unboxes the value, so every position must be filled
	 * before the list draws it.
	 */
	private HashMap<Integer, Boolean> selectedMap=new HashMap<Integer, Boolean>();
	/**
	 * Its tag holds a Boolean that is true when select-all is on, and getCount sets that tag
	 * during a reset.
	 */
	private ImageView img_selsect;
	private TextView txt_badyprices;
	private SpannableString msp;
	/**
	 * Running float sum of price times count over the ticked rows.
	 */
	private float countprice;
	
	/**
	 * strcolorsize joins the chosen attribute values with "_" in badyds.prop key order, or holds
	 * "-1" for goods without properties; kucount is the stock, as a string, that the popup's
	 * quantity is checked against.
	 */
	private String strcolorsize="",kucount;
	/**
	 * Quantity being edited, shared by the popup and the row +/- buttons and read by
	 * getLoadDateShoppingBag.
	 */
	private int jcount=1;
	private String p_price="";
	private BitmapUtils bitmapUtils=null;
	int zongkun=0;
	
	/**
	 * 初始化列表、按钮和监听
	 */
	public void onCreateView(LinearLayout mesageLayout,FragmentActivity mfa)
	{
		// Keeps the layout and activity, which every later method uses.
		messageLayout=mesageLayout;
		fa=mfa;
		bitmapUtils=new BitmapUtils(fa);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		mPullListView=(PullToRefreshLayout) messageLayout.findViewById(R.id.list_pullref);
		/**
		 * pullrefreshlisview
		 */
		lisviwe=(PullableListView) messageLayout.findViewById(R.id.pullablelistview);
		lisviwe.setSelector(R.drawable.pmin_list_style);
		lisviwe.setDivider(new ColorDrawable(Color.WHITE));
		lisviwe.setDividerHeight(10);
		lisviwe.setVerticalScrollBarEnabled(false);
		// The text of txt_ebi doubles as the mode flag, where "编辑" means not editing, so rows open
		// their details page only outside edit mode.
		lisviwe.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(txt_ebi.getText().toString().equals("编辑")){
					Intent intent=new Intent(fa,BabyDetailsActivity.class);
					Map<String, String> mapbady=new HashMap<String,String>();
					// goodid goes into a HashMap that is sent as a Serializable extra under
					// "mapbrand".
					mapbady.put("goodid", pagedata.data.get(arg2).goodid+"");
					intent.putExtra("mapbrand", (Serializable)mapbady);
					fa.startActivity(intent);
					fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}
			}
		});
		lisviwe.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		// Load-more does not append rows, because getLoadDate always asks from row 0 up to
		// pages*20.
		mPullListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages=1;
				getLoadDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				getLoadDate();
			}
		});
		// Checks run in order: logged in, at least one row ticked, then checkout or delete
		// depending on jiebian.
		messageLayout.findViewById(R.id.txt_suan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(MainActivity.maplogin==null){
					Toast.makeText(fa.getApplicationContext(), "您还没有登录哟！", Toast.LENGTH_SHORT).show();
				}else if(selectcount==0){
					Toast.makeText(fa.getApplicationContext(),"请选择要"+jiebian+"的宝贝", Toast.LENGTH_SHORT).show();
				}else{
					if(jiebian.equals("结算")){
						Intent intent=new Intent(fa,ConfirmOrderActivity.class);
						// The ticked rows are handed to the order screen as the "mapdata" extra.
						intent.putExtra("mapdata", (Serializable)lisbrand);
						fa.startActivity(intent);
						fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
					}else{
						// Deletion only starts from the confirm button of this dialog, which is
						// cancelled first.
						MyLoadDialog=MyProgressDialog.MyUpdateShowDialog(fa, "您确定删除选中的宝贝吗？",new OnClickListener() {
							@Override
							public void onClick(View v) {
								MyLoadDialog.cancel();
								getDeletebady();
							}
						},true);
						MyLoadDialog.show();
					}
				}
			}
		});
		// Reloads the cart and moves the host pager to page 0, and the cast means the host must be
		// a MainActivity.
		messageLayout.findViewById(R.id.txt_guang).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getLoadDate();
				((MainActivity) fa).mPager.setCurrentItem(0);
			}
		});
		txt_ebi=(TextView) messageLayout.findViewById(R.id.txt_ebi);
		img_selsect=(ImageView) messageLayout.findViewById(R.id.img_selsect);
		txt_badyprices=(TextView) messageLayout.findViewById(R.id.txt_badyprices);
		txt_suan=(TextView) messageLayout.findViewById(R.id.txt_suan);
		
		
		// Select-all toggle, where a true tag means everything is currently ticked, so a click
		// clears the selection.
		img_selsect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The total is rebuilt from zero in both branches rather than adjusted.
				countprice=0;
				if((Boolean)img_selsect.getTag()){
					selectcount=0;
					strcartid="";
					img_selsect.setImageResource(R.drawable.select_2);
					img_selsect.setTag(false);
					for(int t=0;t<pagedata.data.size();t++){
						selectedMap.put(t, false);
					}
					lisbrand.clear();
					msp=new SpannableString("合计：¥0.00\n包邮");
					// "合计：" is 3 characters and "¥0.00" is 5, so the span from 3 to 8 colours just
					// the amount.
					msp.setSpan(new ForegroundColorSpan(fa.getResources().getColor(R.color.sred)), 3, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					img_selsect.setImageResource(R.drawable.select_2_2);
					img_selsect.setTag(true);
					selectcount=0;strcartid="";lisbrand.clear();// rows ticked one by one are counted again below
					for(int t=0;t<pagedata.data.size();t++){
						// In normal mode, rows whose count exceeds allcount are left out. In edit
						// mode every row is taken so it can be deleted, which can leave
						// selectcount below the row count even though the box shows ticked.
						if(pagedata.data.get(t).count<=pagedata.data.get(t).allcount||!txt_ebi.getText().toString().equals("编辑")){
							lisbrand.add(pagedata.data.get(t));
							selectedMap.put(t, true);
							strcartid+=","+pagedata.data.get(t).cartid;
							if(pagedata.data.get(t).price!=null&&pagedata.data.get(t).price.length()!=0){
								// For example, a price of "12.50" with count 2 adds 25.0.
								countprice+=(pagedata.data.get(t).count*Float.parseFloat(pagedata.data.get(t).price));
							}
							selectcount+=1;
						}
					}
					// 37.5 formats as "37.50" and 0 as "0.00", so for "¥37.50" the span runs from
					// 3 to 9.
					DecimalFormat fnum=new  DecimalFormat("##0.00");  
					String strzong="¥"+fnum.format(countprice);
					msp=new SpannableString("合计："+strzong+"\n包邮");
					msp.setSpan(new ForegroundColorSpan(fa.getResources().getColor(R.color.sred)), 3, 3+strzong.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				txt_suan.setText(jiebian+"("+selectcount+")");
				txt_badyprices.setText(msp);
				// Repaints the tick images from selectedMap, and refbol stays false, so getCount
				// keeps this selection.
				mba.notifyDataSetChanged();
			}
		});
		mba=new MyBaseAdapter();
		// Edit toggle: flips the label and jiebian, hides the total while editing and unticks all
		// rows.
		txt_ebi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(txt_ebi.getText().toString().equals("编辑")){
					txt_ebi.setText("完成");
					jiebian="删除";
					txt_badyprices.setVisibility(View.INVISIBLE);
				}else{
					txt_ebi.setText("编辑");
					jiebian="结算";
					txt_badyprices.setVisibility(View.VISIBLE);
				}
				for(int t=0;t<pagedata.data.size();t++){
					selectedMap.put(t, false);
				}
				mba.notifyDataSetChanged();
				// Set after notifyDataSetChanged, so the totals are cleared by a later getCount
				// call rather than the one that call makes.
				refbol=true;
			}
		});
		lisviwe.setAdapter(mba);
	}
	
	/**
	 * 
	 * 获取的数据的集合
	 */
	@SuppressLint("HandlerLeak")
	public void getLoadDate()
	{
		// Created on the calling thread and handed to HttpUtils, which delivers the response
		// string in msg.obj.
		Handler mHandler=new Handler(){
			public void handleMessage(Message msg) {
				try{
					if(MyLoadDialog!=null){MyLoadDialog.dismiss();}
					// Both indicators are finished, whichever one started the load.
					mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					String json=(String) msg.obj;
					// The literal "exception" marks a failed request, and the old pagedata is
					// kept.
					if(json.equals("exception")){
						return;
					}
					pagedata=gson.fromJson(json, new TypeToken<ListCommodity<ShoppingBag>>(){}.getType());
					Log.e("pagedata", json);
					// Child 2 of the layout is shown while rows exist and child 1 when the cart is
					// empty or the user is logged out.
					messageLayout.getChildAt(2).setVisibility(View.VISIBLE);
					messageLayout.getChildAt(1).setVisibility(View.GONE);
					txt_ebi.setVisibility(View.VISIBLE);
					if(pagedata.data.size()==0){
						txt_ebi.setVisibility(View.GONE);
						messageLayout.getChildAt(2).setVisibility(View.GONE);
						messageLayout.getChildAt(1).setVisibility(View.VISIBLE);
					}
					// Load-more is allowed only while the server reports more pages than have been
					// requested; for example, a page count of 3 with pages=1 enables it.
					if(pagedata.getPageCount()>pages)
						mPullListView.setLoadpullUp(true);
					else
						mPullListView.setLoadpullUp(false);
					// Every new position starts unticked, so getView finds an entry for each row.
					for(int t=0;t<pagedata.data.size();t++){
						selectedMap.put(t, false);
					}
					mba.notifyDataSetChanged();
					// Makes the next getCount clear selection and totals that still refer to the
					// old rows.
					refbol=true;
				}catch(Exception ex){
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			};
		};
		// Without a login no request is sent, and the indicators are stopped and the empty view is
		// shown.
		if(MainActivity.maplogin==null){
			mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
			mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			messageLayout.getChildAt(2).setVisibility(View.GONE);
			messageLayout.getChildAt(1).setVisibility(View.VISIBLE);
		}else{
			Map<String, String> parms=new HashMap<String,String>();
			parms.put("from", "0");
			// For example, pages=3 sends from=0 and to=60.
			parms.put("to", (pages*20)+"");
			parms.put("memberid", MainActivity.maplogin.get("memberid"));
			HttpUtils.sendGetMessage(parms, HttpUtils.path+"cart/get", mHandler, fa);
		}
	}
	
	/**
	 * 获取删除宝贝的数据
	 */
	@SuppressLint("HandlerLeak")
	private void getDeletebady()
	{
		// The dialog is stored in MyLoadDialog so the handler can dismiss it.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(fa, "正在删除，请稍等...");
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					if(MyLoadDialog!=null){MyLoadDialog.dismiss();}
					if(msg.obj.toString().equals("exception")){
						Toast.makeText(fa.getApplicationContext(),R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapjson=gson.fromJson(msg.obj.toString(), new TypeToken<Map<String,String>>(){}.getType());
					// An empty "error" field means success, and the reload that follows resets the
					// selection through refbol.
					if(mapjson.get("error").equals("")){
						Toast.makeText(fa.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						getLoadDate();
					}else{
						Toast.makeText(fa.getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception ex){
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}super.handleMessage(msg);
			}
		};
		Map<String, String> parms=new HashMap<String,String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		// Drops the leading comma, so ",12,15" is sent as "12,15".
		parms.put("cartid",strcartid.substring(1));
		HttpUtils.sendPostMessage(parms, HttpUtils.path+"cart/delete", handler, fa);
	}
	
	/**
	 * 获取购物车的小宝贝信息
	 */
	@SuppressLint("HandlerLeak")
	private void getLoadShoppingBagDadyXiao(final ShoppingBag sbg){
		// Fetches the goods info for one cart row, then opens the attribute popup for it.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(fa, "正在获取信息，请稍等...");
		Handler mHandler=new Handler(){
			public void handleMessage(Message msg) {
				try{
					if(MyLoadDialog!=null){MyLoadDialog.dismiss();}
					String str=msg.obj.toString();
					if(str.equals("exception")){
						Toast.makeText(fa.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return ;
					}
					BabyDetails badyds=gson.fromJson(str, BabyDetails.class);
					// A non-empty error from the server stops the popup from opening.
					if(!badyds.error.equals("")){
						Toast.makeText(fa.getApplicationContext(), badyds.error, Toast.LENGTH_SHORT).show();
						return ;
					}
					InitPopup(badyds,sbg);
				}catch(Exception ex){
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					
				}
				super.handleMessage(msg);
			};
		};
		if(MainActivity.maplogin==null){
			Toast.makeText(fa.getApplicationContext(), "您还没有登录哟", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, String> parms=new HashMap<String,String>();
			parms.put("goodid", sbg.goodid+"");///商品ID
			HttpUtils.sendGetMessage(parms, HttpUtils.path+"good/info", mHandler, fa);
		}
	}
	
	/**
	 * 修改购物车中宝贝的数量和属性
	 */
	@SuppressLint("HandlerLeak")
	private void getLoadDateShoppingBag(final String cartid){
		// Sends the shared jcount and strcolorsize, so every caller sets both before calling.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(fa, "正在修改，请稍等...");
		Handler mHandler=new Handler(){
			public void handleMessage(Message msg) {
				try{
					if(MyLoadDialog!=null){MyLoadDialog.dismiss();}
					String str=msg.obj.toString();
					if(str.equals("exception")){
						Toast.makeText(fa.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return ;
					}
					Map<String, String> mapjson=gson.fromJson(str, new TypeToken<Map<String,String>>(){}.getType());
					if(mapjson.get("error").equals("")){
						Toast.makeText(fa.getApplicationContext(), "已修改成功", Toast.LENGTH_SHORT).show();
						// Only repaints, because callers have already written the new count or
						// attributes into the row object.
						mba.notifyDataSetChanged();
					}else{
						Toast.makeText(fa.getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception ex){
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			};
		};
		if(MainActivity.maplogin==null){
			Toast.makeText(fa.getApplicationContext(), "您还没有登录哟", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, String> parms=new HashMap<String,String>();
			parms.put("count",jcount+"");///选择的数量
			parms.put("portattr",strcolorsize);///选择的属性
			parms.put("cartid",cartid);///购物车的ID
			parms.put("memberid", MainActivity.maplogin.get("memberid"));
			HttpUtils.sendPostMessage(parms, HttpUtils.path+"cart/update", mHandler, fa);
		}
	}


	
	
	
	///修改小宝贝的弹窗
	@SuppressLint("InflateParams")
	private void InitPopup(BabyDetails badyds,final ShoppingBag sbg) {
		// The popup starts from the row's current attributes and count.
		strcolorsize=sbg.portattr;
		jcount=sbg.count;
		View myview=LayoutInflater.from(fa).inflate(R.layout.pop_badycolorsize, null);
		final PopupWindow popup=new PopupWindow(fa.getApplicationContext());
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setContentView(myview);
		popup.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Undoes the dimming applied after showAtLocation.
		popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		final TextView txt_jia=(TextView) myview.findViewById(R.id.txt_jia);
		final TextView txt_jian=(TextView) myview.findViewById(R.id.txt_jian);
		TextView txt_title=(TextView) myview.findViewById(R.id.txt_poptitle);
		txt_title.setText(badyds.title);
		TextView txt=(TextView) myview.findViewById(R.id.txt_popprice);
		ImageView img_titlehead=(ImageView) myview.findViewById(R.id.img_titlehead);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		bitmapUtils.display(img_titlehead,badyds.simg1);
		// Shows a single price when min and max match, otherwise a range.
		if(badyds.minprice.equals(badyds.maxprice)){
			txt.setText("￥"+badyds.minprice);
		}else{
			txt.setText("￥"+badyds.minprice+"-"+badyds.maxprice);
		}
		// Maps each attribute group name to its chosen chip, and a blank placeholder TextView
		// means nothing is chosen in that group.
		final Map<String, TextView> maptxt=new HashMap<String,TextView>();
		AddAttribute(badyds, myview, maptxt);
		final EditText txt_jcount = (EditText) myview.findViewById(R.id.txt_jcount);
		final TextView txt_sub=(TextView) myview.findViewById(R.id.txt_sub);
		txt_sub.setText("确  定");
		// Validation order: all attributes chosen, count at least 1, count not above kucount, and
		// only then is the row updated and the request sent.
		txt_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(txt_jcount.length()==0){
					txt_jcount.setText("1");
				}
				jcount=Integer.parseInt(((EditText)myview.findViewById(R.id.txt_jcount)).getText().toString());
				// With two groups and strcolorsize "red", the split gives 1 part, so the user is
				// asked to pick attributes.
				if(badyds.prop!=null&&(badyds.prop.size()!=strcolorsize.split("\\_").length||strcolorsize.length()==0)){
					Toast.makeText(fa.getApplicationContext(), "请选择宝贝属性", Toast.LENGTH_SHORT).show();
				}else if(jcount<1){
					Toast.makeText(fa.getApplicationContext(), "对不起！购买数量不能少于1", Toast.LENGTH_SHORT).show();
				}else if(jcount>Integer.parseInt(kucount)){
					Toast.makeText(fa.getApplicationContext(), "对不起！购买数量超过库存量", Toast.LENGTH_SHORT).show();
				}else{
					sbg.portattr=strcolorsize;
					sbg.count=jcount;
					getLoadDateShoppingBag(sbg.cartid+"");
					popup.dismiss();
				}
			}
		});
		final TextView txts=(TextView) myview.findViewById(R.id.txt_jcount);
		txts.setText(jcount+"");
		// Minus is enabled only when the starting count is above 1.
		if(jcount>1){
			txt_jian.setEnabled(true);
		}
		txt_jia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field counts as 0, so plus gives 1, and the count stops at 99999.
				if(txt_jcount.length()==0){txt_jcount.setText("0");}
				jcount=Integer.parseInt(txt_jcount.getText().toString());
				if(jcount!=99999){
					jcount+=1;
					txt_jcount.setText(jcount+"");
					if(jcount>1){
						txt_jian.setEnabled(true);
					}
				}
			}
		});
		txt_jian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field counts as 2, so minus gives 1.
				if(txt_jcount.length()==0){txt_jcount.setText("2");}
				jcount=Integer.parseInt(txt_jcount.getText().toString());
				jcount-=1;
				txt_jcount.setText(jcount+"");
				if(jcount==1){
					txt_jian.setEnabled(false);
				}
			}
		});
		if(FactoryTools.getWindowManager(fa)[1]/2<=popup.getHeight()){
			popup.setHeight(FactoryTools.getWindowManager(fa)[1]/2);
		}
		// Shown at the bottom of the window, which is then dimmed to half opacity.
		popup.showAtLocation(fa.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
	}
	
	
	///属性的显示与布局列表
	private void AddAttribute(BabyDetails badyds,View myview,Map<String, TextView> maptxt){
		// Rebuilds every group and chip from scratch, and chip clicks call it again to redraw the
		// current selection.
		final LinearLayout lin_category=(LinearLayout) myview.findViewById(R.id.lin_category);
		lin_category.removeAllViews();
		TextView txt_popcount=(TextView) myview.findViewById(R.id.txt_popcount);
		if(badyds.prop!=null){
			// One row per group, where each value maps to its stock as a string.
			for(final String mykey:badyds.prop.keySet()){
				Map<String, String> prop=badyds.prop.get(mykey);
				View view=LayoutInflater.from(fa).inflate(R.layout.item_category, null);
				((TextView) view.findViewById(R.id.txt_namecategory)).setText(mykey);
				FlowLayout flow_category=(FlowLayout) view.findViewById(R.id.flow_category);
				if(maptxt.get(mykey)==null){
					maptxt.put(mykey, new TextView(fa));
				}
				// Reset per group, so after the loop it holds the total stock of the last group
				// only.
				zongcount=0;
				for(final String key:prop.keySet()){
					final TextView txts=new TextView(fa);
					txts.setPadding(25, 15, 25, 15);
					txts.setTextSize(16);
					txts.setBackgroundResource(R.drawable.edit_shapes);
					txts.setText(key);
					zongcount+=Integer.parseInt(prop.get(key));
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(10, 10, 10, 10);
					txts.setLayoutParams(lp);
					kucount=prop.get(key);
					// Values with zero stock are greyed and cannot be clicked.
					if(Integer.parseInt(kucount)==0){
						txts.setBackgroundResource(R.drawable.but_grshapegap);
						txts.setTextColor(fa.getResources().getColor(R.color.grays));
						txts.setEnabled(false);
					}
					// For strcolorsize "red_M" the split gives "", "red" and "M", and a chip
					// matching any of them is highlighted and recorded in maptxt.
					String[] strcolor=("_"+strcolorsize).split("\\_");
					for(int t=0;t<strcolor.length;t++){
						if(strcolor[t].equals(key)){
							txts.setBackgroundResource(R.drawable.lable3_shapes);
							txt_popcount.setText("库存"+kucount+"件");
							maptxt.put(mykey, txts);
						}
					}
					// Clicking a chip that differs from its group's choice selects it and rebuilds
					// strcolorsize from maptxt in prop order; clicking the chosen chip again
					// removes its value.
					txts.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String tv1=maptxt.get(mykey).getText().toString();
							String tv2=((TextView) v).getText().toString();
							if(!tv2.equals(tv1)){
								strcolorsize="";
								maptxt.put(mykey,txts);
								for(String porkey:badyds.prop.keySet()){
									TextView tv=maptxt.get(porkey);
									String txt=tv.getText().toString().trim();
									if(!txt.equals("")){
										strcolorsize+="_"+txt;
									}
								}
							}else{
								String txts1=((TextView) v).getText().toString().trim();
								// Wrapping in underscores makes replace match whole values:
								// "red_M" becomes "_red_M_", then "_red_", then "_red", and the
								// substring below turns it into "red".
								strcolorsize="_"+strcolorsize+"_";
								strcolorsize=strcolorsize.replace("_"+txts1+"_", "_");// only the whole value
								strcolorsize=strcolorsize.substring(0, strcolorsize.length()-1);
								maptxt.put(mykey,new TextView(fa));
							}
							if(strcolorsize.length()!=0){
								strcolorsize=strcolorsize.substring(1);
							}
							// Redraws so highlights, stock and price follow the new strcolorsize.
							AddAttribute(badyds,myview,maptxt);
						}
					});
					flow_category.addView(txts);
				}
				lin_category.addView(view);
			}
			// With nothing chosen, the stock shown is zongcount from the last group.
			if(strcolorsize.length()==0){
				txt_popcount.setText("库存"+zongcount+"件");
			}
			// Prices and stock are keyed by the joined value string, so a match sets the stock,
			// kucount and price, using p_vprice when an activityid is present.
			Map<String, String> portattr=badyds.portattr.get(strcolorsize);
			if(portattr!=null){
				txt_popcount.setText("库存"+portattr.get("p_count")+"件");
				if(badyds.activityid!=null&&badyds.activityid.length()!=0){
					p_price=portattr.get("p_vprice");
				}else{
					p_price=portattr.get("p_price");
				}
				((TextView) myview.findViewById(R.id.txt_popprice)).setText("￥"+p_price);
				kucount=portattr.get("p_count");
			}
		}else{
			// Goods without properties use the "-1" entry, and strcolorsize becomes "-1", which is
			// sent as portattr.
			Map<String, String> portattr=badyds.portattr.get("-1");
			kucount=portattr.get("p_count");
			strcolorsize="-1";
			txt_popcount.setText("库存"+kucount+"件");
			p_price=portattr.get("p_price");
			((TextView) myview.findViewById(R.id.txt_popprice)).setText("￥"+p_price);
		}
	}
	/**
	 * 让背景颜色变换的方法
	 * @param bgAlpha
	 * 透明度
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		// Changes the alpha of the whole activity window, with 0.5 used while the popup is open
		// and 1 to restore it.
		WindowManager.LayoutParams  lp = fa.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		fa.getWindow().setAttributes(lp);
	}
	
	
	
	/**
	 * getCount doubles as the reset hook for the selection whenever refbol is true.
	 */
	public class MyBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(refbol){
				msp=new SpannableString("合计：¥0.00\n包邮");
				lisbrand.clear();
				msp.setSpan(new ForegroundColorSpan(fa.getResources().getColor(R.color.sred)), 3, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_badyprices.setText(msp);
				refbol=false;
				txt_suan.setText(jiebian+"(0)");
				selectcount=0;
				countprice=0;
				strcartid="";///传值是所有的id集合
				img_selsect.setImageResource(R.drawable.select_2);
				img_selsect.setTag(false);
			}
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
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			final ShoppingBag sb=pagedata.data.get(arg0);
			final ViewHolder vh;
			// Recycled rows reuse the ViewHolder kept in the view tag.
			if(arg1==null){
				vh=new ViewHolder();
				arg1=LayoutInflater.from(fa).inflate(R.layout.item_shoppingbag, null);
				vh.img_select=(ImageView) arg1.findViewById(R.id.img_select);
				vh.img_shead=(ImageView) arg1.findViewById(R.id.img_shead);
				vh.txt_title=(TextView) arg1.findViewById(R.id.txt_title);
				vh.txt_colorsize=(TextView) arg1.findViewById(R.id.txt_colorsize);
				vh.txt_badyprice=(TextView) arg1.findViewById(R.id.txt_badyprice);
				vh.txt_badycount=(TextView) arg1.findViewById(R.id.txt_badycount);
				vh.txt_biancolor=(TextView) arg1.findViewById(R.id.txt_biancolor);
				vh.txt_jian=(TextView) arg1.findViewById(R.id.txt_jian);
				vh.txt_jcount=(EditText) arg1.findViewById(R.id.txt_jcounts);
				vh.txt_jia=(TextView) arg1.findViewById(R.id.txt_jia);
				vh.txt_tuikuan=(TextView) arg1.findViewById(R.id.txt_tuikuan);
				arg1.setTag(vh);
			}else{
				vh=(ViewHolder) arg1.getTag();
			}
			if(selectedMap.get(arg0)){
				vh.img_select.setImageResource(R.drawable.select_2_2);
			}else{
				vh.img_select.setImageResource(R.drawable.select_2);
			}
			// In normal mode, a row asking for more than its stock gets a disabled tick box and
			// the "库存不足" label.
			if(sb.count>sb.allcount&&txt_ebi.getText().toString().equals("编辑")){
				vh.img_select.setEnabled(false);
				vh.txt_tuikuan.setVisibility(View.VISIBLE);
				vh.txt_tuikuan.setText("库存不足");
			}else{
				vh.img_select.setEnabled(true);
				vh.txt_tuikuan.setVisibility(View.GONE);
			}
			bitmapUtils.display(vh.img_shead,sb.simg);
			vh.txt_title.setText(sb.title);
			vh.txt_badyprice.setText("¥"+sb.price);
			vh.txt_badycount.setText("×"+sb.count);
			String colorsize="";
			// Pairs sb.prop names with the "_"-separated portattr values: names 颜色 and 尺码 with
			// "red_M" give "颜色:red；尺码:M" after the leading "；" is dropped.
			if(sb.prop!=null&&sb.prop.size()!=0){
				String[] strsp=sb.portattr.split("\\_");
				for(int t=0;t<sb.prop.size();t++){
					colorsize+="；"+sb.prop.get(t)+":"+strsp[t];
				}
				Log.e("colorsize", colorsize);
				colorsize=colorsize.substring(1);
			}
			vh.txt_colorsize.setText(colorsize);
			// lin_zhanshi is the read-only part shown in normal mode, and lin_bianji holds the
			// edit controls.
			if(txt_ebi.getText().toString().equals("编辑")){
				arg1.findViewById(R.id.lin_zhanshi).setVisibility(View.VISIBLE);
				arg1.findViewById(R.id.lin_bianji).setVisibility(View.GONE);
				vh.txt_biancolor.setText(colorsize);
				vh.txt_jcount.setText(sb.count+"");
			}else{
				arg1.findViewById(R.id.lin_zhanshi).setVisibility(View.GONE);
				arg1.findViewById(R.id.lin_bianji).setVisibility(View.VISIBLE);
				vh.txt_biancolor.setText(colorsize);
				vh.txt_jcount.setText(sb.count+"");
			}
			final EditText txt_jcount=vh.txt_jcount;
			final TextView txt_jian=vh.txt_jian;
			if(sb.count>1){
				vh.txt_jian.setEnabled(true);
			}else{
				vh.txt_jian.setEnabled(false);
			}
			// Listeners are set again on each getView, so a recycled view acts on its current row.
			// The server gets the new count and the row object is updated right after.
			vh.txt_jia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					strcolorsize=sb.portattr;
					jcount=sb.count;
					jcount+=1;
					txt_jcount.setText(jcount+"");
					if(jcount>1){
						txt_jian.setEnabled(true);
					}
					getLoadDateShoppingBag(sb.cartid+"");
					sb.count=jcount;
				}
			});
			// The only lower guard is that minus is disabled once the count reaches 1.
			vh.txt_jian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					strcolorsize=sb.portattr;
					jcount=sb.count;
					jcount-=1;
					txt_jcount.setText(jcount+"");
					if(jcount==1){
						txt_jian.setEnabled(false);
					}
					getLoadDateShoppingBag(sb.cartid+"");
					sb.count=jcount;
				}
			});
			// A typed count is written into the row before the popup opens, so the popup starts
			// from it.
			arg1.findViewById(R.id.lin_biancolor).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(txt_jcount.length()!=0){// an emptied field keeps the row's count
						sb.count=Integer.parseInt(txt_jcount.getText().toString());
					}
					getLoadShoppingBagDadyXiao(sb);
				}
			});
			// Ticking updates selectedMap, selectcount, countprice, strcartid and lisbrand
			// together. Removing id 12 from ",12,15" goes through ",12,15," and ",15," to ",15".
			vh.img_select.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectedMap.get(arg0)){
						((ImageView)v).setImageResource(R.drawable.select_2);
						selectedMap.put(arg0, false);///下面应该是销毁实体集合里的数据
						selectcount-=1;
						if(sb.price!=null&&sb.price.length()!=0){
							countprice-=Float.parseFloat(sb.price)*sb.count;
						}
						strcartid=(strcartid+",").replace(","+sb.cartid+",", ",");///当点到空时要去掉id
						strcartid=strcartid.substring(0, strcartid.length()-1);
						lisbrand.remove(sb);
					}else{
						((ImageView)v).setImageResource(R.drawable.select_2_2);
						selectedMap.put(arg0, true);
						selectcount+=1;
						if(sb.price!=null&&sb.price.length()!=0){
							countprice+=Float.parseFloat(sb.price)*sb.count;
						}
						strcartid+=","+sb.cartid;
						lisbrand.add(sb);
					}
					// The select-all box follows whether every row is now ticked.
					if(selectcount==pagedata.data.size()){
						img_selsect.setImageResource(R.drawable.select_2_2);
						img_selsect.setTag(true);
					}else{
						img_selsect.setImageResource(R.drawable.select_2);
						img_selsect.setTag(false);
					}
					txt_suan.setText(jiebian+"("+selectcount+")");
					DecimalFormat fnum=new  DecimalFormat("##0.00");  
					String strzong="¥"+fnum.format(countprice);
					msp=new SpannableString("合计："+strzong+"\n包邮");
					msp.setSpan(new ForegroundColorSpan(fa.getResources().getColor(R.color.sred)), 3, 3+strzong.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_badyprices.setText(msp);
				}
			});
			return arg1;
		}
		class ViewHolder
		{
			ImageView img_select;
			ImageView img_shead;
			TextView txt_colorsize;
			TextView txt_title;
			TextView txt_badyprice;
			TextView txt_badycount;
			TextView txt_biancolor;
			EditText txt_jcount;
			TextView txt_jia;
			TextView txt_jian;
			TextView txt_tuikuan;
		}
	}
}
