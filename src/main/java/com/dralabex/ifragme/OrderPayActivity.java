/*
 * Lets the user choose a payment way for an order passed in as the "maporder" extra, posts the
 * order to trade/add, and on success hands off to a payment class or, for balance payments, goes
 * straight to OrderSuccessActivity. The three row handlers set fangshi. getQinZhi reads fangshi to
 * build the request, and its Handler reads it again when the reply arrives to decide what to do
 * next. getLoadDate refreshes the shared MainActivity.maplogin balance at creation and on every
 * restart, so the balance check at pay time uses the latest figure. MainActivity.orderid is the
 * shared flag that routes a restart to the success page.
 */
package com.dralabex.ifragme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.payzhifubao.PayZhiFuBao;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.example.waywardpoint.wxapi.PayWeiXinZhiFu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.braberia.WpPayPassword;
import com.tool.HttpUtils;
import com.tool.MD5;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OrderPayActivity extends Activity {
	/**
	 * Touch-down (x1, y1) and touch-up (x2, y2) positions, used by dispatchTouchEvent to detect a
	 * rightward swipe.
	 */
	float x1,x2;
	float y1,y2;
	/**
	 * Order fields read here are "state", "strprice", "ordernumber" and "orderid"; onCreate
	 * replaces this map with the intent extra, so it is null if that extra is missing.
	 */
	public Map<String, String> maporder=new HashMap<String, String>();
	
	private Dialog MyDialog;
	private Dialog MyLoadDialog;
	
	private PayWeiXinZhiFu pf;
	private WpPayPassword wpp;
	private String fangshi="2";//0余额，1支付宝,2微信
	/**
	 * Balance minus price, set only when paying from balance; a negative value means the balance
	 * cannot cover the order.
	 */
	private float chaprice=0.00f;//余额差
	
	private Gson gson=new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpay);
		// Reset so that a 0 left by an earlier OrderSuccessActivity does not send onRestart
		// straight to the success page before this order is paid.
		MainActivity.orderid=-1;
		maporder=(Map<String, String>) getIntent().getSerializableExtra("maporder");
		((TextView)findViewById(R.id.txt_titiles)).setText("订单支付");
		//退出点击
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a "state" key the order list is reopened at tab index 1 before this page
				// closes; with one, the page just closes.
				if(maporder.get("state")==null){
					Intent intent=new Intent(OrderPayActivity.this,MyOrderFormActivity.class);
					intent.putExtra("selectindex", 1);
					OrderPayActivity.this.startActivity(intent);
				}
				OrderPayActivity.this.finish();
				OrderPayActivity.this.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		final ImageView txt_weixin=((ImageView)findViewById(R.id.txt_weixin));//微信
		final ImageView txt_zhifubao=((ImageView)findViewById(R.id.txt_zhifubao));//支付宝
		final ImageView txt_yuer=((ImageView)findViewById(R.id.txt_yuer));//余额
		findViewById(R.id.rel_i1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_weixin.setImageResource(R.drawable.select_2_2);//微信
				txt_yuer.setImageResource(R.drawable.select_2);//余额
				txt_zhifubao.setImageResource(R.drawable.select_2);//支付宝
				fangshi="2";
				// Choosing a non-balance way hides txt_y and clears the balance difference; the
				// balance row leaves both unchanged.
				findViewById(R.id.txt_y).setVisibility(View.GONE);
				chaprice=0.00f;
			}
		});
		findViewById(R.id.rel_i2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_weixin.setImageResource(R.drawable.select_2);//微信
				txt_yuer.setImageResource(R.drawable.select_2);//余额
				txt_zhifubao.setImageResource(R.drawable.select_2_2);//支付宝
				fangshi="1";
				findViewById(R.id.txt_y).setVisibility(View.GONE);
				chaprice=0.00f;
			}
		});
		findViewById(R.id.rel_i3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_weixin.setImageResource(R.drawable.select_2);//微信
				txt_zhifubao.setImageResource(R.drawable.select_2);//支付宝
				txt_yuer.setImageResource(R.drawable.select_2_2);//余额
				fangshi="0";
			}
		});
		((TextView)findViewById(R.id.txt_price)).setText("¥"+maporder.get("strprice"));//价格
		//支付密码
		wpp=new WpPayPassword(OrderPayActivity.this);
		//确定支付
		findViewById(R.id.txt_zhifsend).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(fangshi.equals("0")){
					// Example: balance "30.00" and price "45.50" give -15.5, so the recharge
					// prompt opens and nothing is posted; equal values give 0 and payment
					// proceeds. Parsing throws if either string is missing or not a number.
					chaprice=Float.parseFloat(MainActivity.maplogin.get("balance"))-Float.parseFloat(maporder.get("strprice"));
					if (chaprice<0) {
						MyLoadDialog = MyProgressDialog.MyUpdateShowDialog(
								OrderPayActivity.this, "余额不足，确定充值吗？",
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										MyLoadDialog.cancel();
										Intent intent = new Intent(
												OrderPayActivity.this,
												MyAccountRechargeActivity.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.push_out_right,
												R.anim.push_out_left);
									}
								}, false);
						MyLoadDialog.show();
					}else{
						// Balance payments need a pay password; without one the user is sent to
						// set it and nothing is posted.
						if (MainActivity.maplogin.get("issetpaypassword").equals("false")&&fangshi.equals("0")) {//是否设置支付密码
							Intent intent=new Intent(OrderPayActivity.this, PayPasswordSetActivity.class);
							intent.putExtra("strtype", new String[]{"设置支付密码","",""});
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
							Toast.makeText(getApplicationContext(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
						}else{
							wpp.ShowPayPwd(getWindow().getDecorView(), new OnClickListener() {
								public void onClick(View v) {
									MyLoadDialog=MyProgressDialog.MyLoadShowDialog(OrderPayActivity.this,"正在验证密码...");
									// The password dialog passes the entered password as the
									// clicked view's tag; the loading dialog opened just above is
									// dismissed by getQinZhi's Handler.
									String pwd=(String) v.getTag();
									getQinZhi(pwd);
								}
							}, "输入支付密码");
						}
					}
				}else{
					// Other ways post without a password, because the password field is only added
					// for way "0".
					getQinZhi(null);
				}
			}
		});
		getLoadDate();
	}
	/**
	 * Posts the order to trade/add; the Handler runs when HttpUtils delivers the reply, so fangshi
	 * is read at reply time, not at call time.
	 */
	private void getQinZhi(String pwd){//获取充值
		@SuppressLint("HandlerLeak")
		Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				try {
					if (MyLoadDialog!=null) {
						MyLoadDialog.dismiss();
					}
					String returnjson=msg.obj.toString();
					Log.e("mapdata", returnjson);
					// The literal reply "exception" marks a failed request and ends handling after
					// a toast.
					if (returnjson.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapdata= gson.fromJson(returnjson, new TypeToken<Map<String, String>>(){}.getType());
					// A non-empty "error" closes the password dialog and shows the server message;
					// a reply without an "error" key throws here, and the catch shows the generic
					// message instead.
					if (mapdata.get("error").length()!=0) {
						if (wpp!=null) {wpp.ClosePayPwd();}
						Toast.makeText(getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show();
						return;
					}
					if (fangshi.equals("1")) {//支付宝
						PayZhiFuBao pzfb=new PayZhiFuBao(OrderPayActivity.this);
						// The "rechargeid" from the reply and the order price are handed to the
						// PayZhiFuBao flow.
						pzfb.pay("任性点", mapdata.get("rechargeid"), maporder.get("strprice"));
					}else if(fangshi.equals("2")){//微信
						MyLoadDialog=MyProgressDialog.MyLoadShowDialog(OrderPayActivity.this,"正在生成支付订单，请稍等....");
						// The PayWeiXinZhiFu object is built once with the dialog, rechargeid and
						// price; later taps reuse it through the no-argument call, which receives
						// none of these values again.
						if (pf==null) {
							pf=new PayWeiXinZhiFu(OrderPayActivity.this);
							pf.PayWeiXinOrder(MyLoadDialog, mapdata.get("rechargeid"), maporder.get("strprice"));
						}else{
							pf.PayWeiXinOrder();
						}
					}else if (fangshi.equals("0")) {//余额
						// A balance payment is complete once trade/add reports no error, so the
						// success page opens directly.
						Intent intent=new Intent(OrderPayActivity.this, OrderSuccessActivity.class);
						intent.putExtra("maporder", (Serializable)maporder);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms= new HashMap<String, String>();
		if (fangshi.equals("0")) {
			// Only the MD5.md5crypt result of the password is sent, and only for balance payments.
			parms.put("pwd",MD5.md5crypt(pwd));
		}
		parms.put("payway",fangshi);
		parms.put("memberid",MainActivity.maplogin.get("memberid"));
		// The server's orderid parameter carries the order's "ordernumber" value.
		parms.put("orderid",maporder.get("ordernumber"));
		Log.e("zhi", "支付类型："+fangshi+"用户："+MainActivity.maplogin.get("memberid")+"订单id："+maporder.get("orderid"));
		//密码不写入日志
		Map<String, String> logParms=new HashMap<String, String>(parms);
		logParms.remove("pwd");
		Log.e("logss", logParms.toString());
		HttpUtils.sendPostMessage(parms, HttpUtils.path+"trade/add", handler,this);
	}
	private void getYuEr(){//弹出余额支付
		MyDialog=MyProgressDialog.MyShowDialog(OrderPayActivity.this, "余额支付密码", "确   定", "请输入六位数字密码", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText edi=(EditText) arg0.getTag();
				if (edi.length()==0) {
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					MyLoadDialog=MyProgressDialog.MyLoadShowDialog(OrderPayActivity.this,"正在验证密码...");
					getQinZhi(edi.getText().toString());
				}
			}
		});
		EditText edi=(EditText) MyDialog.findViewById(R.id.edi_nin);
		edi.setHint("请确定六位数字密码");
		InputFilter[] filters={new InputFilter.LengthFilter(6)};
		edi.setFilters(filters);
		edi.setInputType(InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}
	
	//左滑动返回
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			x1=ev.getX();
			y1=ev.getY();
		}
		if(ev.getAction()==MotionEvent.ACTION_UP){
			x2=ev.getX();
			y2=ev.getY();
			// A rightward move of more than 50 px with under 50 px of vertical drift closes the
			// page. Example: down at (100,300) and up at (180,320) give dx 80 and dy 20, so the
			// page finishes; a dx of 40 does not.
			if(x2-x1>50&&y1-y2<50&&y2-y1<50){
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		// Any other event goes through normal dispatch, so taps still reach the views.
		return super.dispatchTouchEvent(ev);
	};
	/**
	 * Fetches member/info for the logged-in member and, on success, copies the server balance into
	 * MainActivity.maplogin.
	 */
	private void getLoadDate() {
		//初始化
		@SuppressLint("HandlerLeak")
		Handler mHandler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					String json=(String) msg.obj;
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					//转map集合
					Map<String, String> mapdata=gson.fromJson(json, new TypeToken<Map<String,String>>(){}.getType());
					if (mapdata.get("error").length()==0) {
						// The balance is written only if maplogin already holds a "balance" key.
						if (MainActivity.maplogin.get("balance")!=null) {
							MainActivity.maplogin.put("balance", mapdata.get("balance"));
						}
					}else{
						Toast.makeText(getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberid", MainActivity.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(map, HttpUtils.path+"member/info", mHandler,this);
	}
	//页面返回
	@Override
	protected void onRestart() {
		// A value of 0 means OrderSuccessActivity has run since this page reset the flag, so this
		// page moves to the success page; the dialog dismissal and balance refresh below still
		// run.
		if(MainActivity.orderid==0){
			
			Intent intent=new Intent(OrderPayActivity.this, OrderSuccessActivity.class);
			intent.putExtra("maporder", (Serializable)maporder);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
		}
		if (MyLoadDialog!=null) {
			MyLoadDialog.dismiss();
		}
		
		// Refreshing on each return keeps the balance check in the pay handler current after time
		// spent on other pages.
		getLoadDate();
		super.onRestart();
	}
}
