/*
 * Shows the details of one guide. The id from the intent extra "activityid" is sent as a GET
 * request to activity/info, and a Handler receives the reply string and parses it with Gson into
 * pagedata. On success, getInit fills the header and inflates one row per entry of pagedata.data.
 * Tapping a row's details text or its image opens BabyDetailsActivity for that row, and the back
 * button or a rightward swipe finishes the screen.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RaidersDetailsActivity extends Activity{

	
	  private Gson gson=new Gson();
	   private Dialog MyLoadDialog;
	   private BitmapUtils bitmapUtils=null;
	   /*
	    * 传过来的字段
	    */
	   private String activityid;
	   /**
	    * Replaced by the Handler and read by getInit, which expects title, intro, simg and a data
	    * list of string maps.
	    */
	   private ListCommodity<Map<String, String>> pagedata=new ListCommodity<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raidersdetails);
		
		 // Must be set before getLoadDate, since the request parameter is built from it; a missing
		 // extra leaves it null.
		 activityid=(String)getIntent().getSerializableExtra("activityid");
		bitmapUtils=new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		 ((TextView)findViewById(R.id.txt_titiles)).setText("攻略详情");
		 ((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				
			}
		});
		
		 getLoadDate();
	}
	/*
	 * 加载数据
	 */
	private void getLoadDate(){
		   MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, null);
		   // Created on the UI thread, so handleMessage runs there and may touch views; msg.obj is
		   // the reply string, and the literal exception is treated as a failed request.
		   Handler mHandler=new Handler(){
				
				@Override
				public void handleMessage(Message msg) {
					 try {
							   // Dismissed first so the dialog closes on every outcome: success,
							   // server error or parse failure.
							   MyLoadDialog.dismiss();
				    String json=(String) msg.obj;
				      		if(json.equals("exception")){
				      			Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
				      		   }else{
				      			 pagedata=gson.fromJson(json, new TypeToken<ListCommodity<Map<String, String>>>(){}.getType());
				  		 // A non-empty error is shown and the screen stays unfilled; a null error
				  		 // throws here and falls into the catch below.
				  		 if(!pagedata.error.equals("")){
				  			Toast.makeText(getApplicationContext(),pagedata.error, Toast.LENGTH_SHORT).show();
				  		 }else{
				  			 getInit();
				  		 }
				      		}	
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
						}
					super.handleMessage(msg);
				}
			};
			
			Map<String, String> parms =new HashMap<String, String>();
			parms.put("activityid",activityid); 
			final String url=HttpUtils.path+"activity/info";
	     HttpUtils.sendGetMessage(parms,url, mHandler,this);
	}
	/*
	 * 初始化界面数据
	 */
	private void getInit(){
		 ((TextView)findViewById(R.id.activity_title)).setText(pagedata.title);
		 ((TextView)findViewById(R.id.activity_intro)).setText(pagedata.intro);
		 ImageView img_activity=(ImageView)findViewById(R.id.img_activity);
		  LinearLayout.LayoutParams rp= (LinearLayout.LayoutParams) img_activity.getLayoutParams();
		  int pid=FactoryTools.dip2px(this, 10);
		  // Header height is half of element 1 of the FactoryTools.getWindowManager array, less
		  // pid on each side; with 1080 there and pid 30, (1080 - 60) / 2 = 510.
		  rp.height=(FactoryTools.getWindowManager(this)[1]-(pid*2))/2;
		  bitmapUtils.display(img_activity, pagedata.simg);
		  LinearLayout in_lin=(LinearLayout)findViewById(R.id.in_lin);
		  for(int i=0;i<pagedata.data.size();i++){
			  View itemView=LayoutInflater.from(this).inflate(R.layout.item_raidersdetails, null);
			   Map<String, String> data=pagedata.data.get(i);
			   ((TextView)itemView.findViewById(R.id.txt_count)).setText(String.valueOf(i+1));
			   ((TextView)itemView.findViewById(R.id.txt_badytitle)).setText(data.get("title"));
			   ((TextView)itemView.findViewById(R.id.txt_intro)).setText(data.get("intro"));
			   ImageView img_bady=(ImageView)itemView.findViewById(R.id.img_bady);
			     LinearLayout.LayoutParams rp1= (LinearLayout.LayoutParams) img_bady.getLayoutParams();
				  // Row images use the full value less pid*2 + 10, so 1080 with pid 30 gives 1010.
				  rp1.height=FactoryTools.getWindowManager(this)[1]-(pid*2+10);
				  bitmapUtils.display(img_bady, data.get("simg"));
			   TextView txt_prices=(TextView)itemView.findViewById(R.id.txt_prices);
			   txt_prices.setText("¥"+data.get("minprice")+"\n"+data.get("collectioncount")+"个人喜欢");
			   itemView.findViewById(R.id.txt_details).setOnClickListener(new MyOnClickListener(data));
			   img_bady.setOnClickListener(new MyOnClickListener(data));
			   in_lin.addView(itemView);
		  }
	 }
	/*
	 * 详情点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener{
		private Map<String, String> data=null;
		public MyOnClickListener(Map<String, String> data){
			this.data=data;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(RaidersDetailsActivity.this,BabyDetailsActivity.class);
			// The cast must hold at runtime, so the map Gson built has to be Serializable to reach
			// the details screen.
			intent.putExtra("mapbrand", (Serializable)data);
			startActivity(intent);
			overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			
		}
		
	}
	float x1 = 0;  
    float x2 = 0;  
    float y1 = 0;  
    float y2 = 0;  
	 /**
	  * A mostly horizontal rightward swipe closes the screen: more than 50 px right with under 50
	  * px of vertical movement. Down at (100, 200) and up at (200, 230) gives 100 and 30, so it
	  * closes; returning true keeps that up event from reaching child views.
	  */
	 @Override  
	    public boolean dispatchTouchEvent(MotionEvent ev) {  
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
	            x1 = ev.getX();  
	            y1 = ev.getY();  
	        }  
	        if (ev.getAction() == MotionEvent.ACTION_UP) {  
	             x2 = ev.getX();  
	             y2 = ev.getY();  
	             if((x2 - x1 > 50) && (y1 - y2 < 50)&& (y2 - y1 < 50)){ 
	            	 finish();
	            	  overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
	            	  return true;
	             }
	               
	        }  
	        return super.dispatchTouchEvent(ev);  
	    }  

	
}
