/*
 * Gives the shopping bag its own screen by inflating fragment_shoppingbag and passing that layout
 * to a ShoppingBagFragmentActivity, which loads and shows the bag through its pagedata, mba, pages
 * and MyLoadDialog fields. The screen registers itself in MainActivity.mac.lisactivity and shows
 * the back button in place of txt_guang. It reloads on each restart and closes on the back button
 * or a rightward swipe.
 */
package com.dralabex.homefragme;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dralabex.waywardpoint.ShoppingBagFragmentActivity;
import com.example.waywardpoint.R;
import com.braberia.MyProgressDialog;

public class ShoppingBagActivity extends FragmentActivity {
     private ShoppingBagFragmentActivity sfa;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout messageLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_shoppingbag,null);
		setContentView(messageLayout);
		com.dralabex.waywardpoint.MainActivity.mac.lisactivity.add(this);
		sfa=new ShoppingBagFragmentActivity();
		sfa.onCreateView(messageLayout, this);
		findViewById(R.id.image_returns).setVisibility(View.VISIBLE);
		findViewById(R.id.txt_guang).setVisibility(View.GONE);
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		// sfa gets a loading dialog and starts from page 1 before its first load.
		sfa.MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, null);
		sfa.pages=1;
		sfa.getLoadDate();
	}
	
	@Override
	protected void onRestart() {
		// Old rows are cleared and the adapter refreshed before reloading, so stale items are not
		// shown next to the new load.
		sfa.pagedata.data.clear();
		sfa.mba.notifyDataSetChanged();
		sfa.MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, null);
		sfa.getLoadDate();
		super.onRestart();
	}
	float x1 = 0;  
    float x2 = 0;  
    float y1 = 0;  
    float y2 = 0;  
	 /**
	  * Same rule as the guide screen: over 50 px right with under 50 px of vertical drift finishes
	  * and consumes the up event.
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
