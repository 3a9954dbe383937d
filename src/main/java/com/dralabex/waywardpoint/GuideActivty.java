/*
 * Decides at launch whether to show a three-image guide or go straight to MainActivity. It
 * compares the "isFirstIn" string in the "first_prefs" preferences with FactoryTools.getVersion. A
 * match skips the guide. Otherwise the guide can be left in two ways: tapping the third image, or
 * a leftward swipe while on the third page. Both paths store the current version string, so the
 * next launch skips the guide. The swipe is caught in dispatchTouchEvent, before the pager sees
 * the touch.
 */
package com.dralabex.waywardpoint;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.waywardpoint.R;
import com.myadapter.MyPagerAdapter;
import com.tool.FactoryTools;

import java.util.ArrayList;
import java.util.List;

public class GuideActivty extends Activity {
	
	
	private ViewPager mPager;
	private List<View> listViews; // Tab页面列表
	/**
	 * Down and up coordinates are kept across calls, so a swipe is measured from the last
	 * ACTION_DOWN to the next ACTION_UP.
	 */
	float x1, x2, y1, y2;
	private SharedPreferences preferences;
	private String isFirstIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		//判断版本号，如果版本号登录过，就不再进行引导页  
		preferences = getSharedPreferences("first_prefs",MODE_PRIVATE);
		// The two exit paths below are the only code here that writes this key.
		isFirstIn =  preferences.getString("isFirstIn", "").trim();
		if (isFirstIn.equals(FactoryTools.getVersion(this))) {
			Intent intent = new Intent(GuideActivty.this, MainActivity.class);
			startActivity(intent);
			GuideActivty.this.finish();
			// The transition is overridden right after finish, so the switch to MainActivity
			// fades.
			overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_in_anim);
		} else {
			// mPager is only assigned here, so it stays null when the guide is skipped.
			InitView();
		}
	}

	private void InitView() {
		// The static image is hidden and the pager shown only when the guide runs.
		findViewById(R.id.img_iv).setVisibility(View.GONE);
		mPager = (ViewPager)findViewById(R.id.vPager);
		mPager.setVisibility(View.VISIBLE);
		listViews = new ArrayList<View>();
		
		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageResource( R.drawable.pag1);
		listViews.add(img);
		
		ImageView img1 = new ImageView(this);
		img1.setImageResource( R.drawable.pag2);
		img1.setScaleType(ImageView.ScaleType.FIT_XY);
		listViews.add(img1);
		
		ImageView img2 = new ImageView(this);
		img2.setImageResource( R.drawable.pag3);
		img2.setScaleType(ImageView.ScaleType.FIT_XY);
		listViews.add(img2);
		// Only the last page's image listens for taps, so tapping the first two pages does
		// nothing.
		img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preferences = getSharedPreferences("first_prefs",MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("isFirstIn", FactoryTools.getVersion(GuideActivty.this));
				// Commit writes synchronously, so the version is stored before MainActivity is
				// started.
				editor.commit();
				Intent intent = new Intent(GuideActivty.this,MainActivity.class);
				startActivity(intent);
				GuideActivty.this.finish();
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		mPager.setAdapter(new MyPagerAdapter(listViews));
	}

	

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The null check covers the skipped-guide path. Index 2 is the last of the three pages.
		if (mPager != null && mPager.getCurrentItem() == 2) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = event.getX();
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = event.getX();
				y2 = event.getY();
				// A left swipe must exceed 50 horizontally and stay within 50 vertically. Example:
				// down (400,300), up (300,320) gives 100 and 20, so the guide exits. An up at
				// (300,380) gives a vertical 80, so the event goes on to the pager.
				if (x1 - x2 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
					preferences = getSharedPreferences("first_prefs",MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("isFirstIn", FactoryTools.getVersion(this));
					editor.commit();
					Intent intent = new Intent(GuideActivty.this,	MainActivity.class);
					startActivity(intent);
					GuideActivty.this.finish();
					overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_in_anim);
					// Returning true consumes the ACTION_UP, so the pager never receives it.
					return true;
				}
			}

		}
		// Every other touch, and any touch on the first two pages, is dispatched normally.
		return super.dispatchTouchEvent(event);
	}

}
