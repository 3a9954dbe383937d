/*
 * Inflates the home screen: two tab headers, a search button that opens HomeSearchActivity, and a
 * non-swipeable pager of HomeFragmentOne and HomeFragmentTwo on vPager1. A header click toggles
 * the view_tab1/view_tab2 indicators and selects page 0 or 1. InitViewPager runs on every
 * onCreateView before the view is returned, so the click handlers always have mPager assigned. The
 * static lin_tab1 and lin_tab2 fields are overwritten on each inflate and shared by all instances.
 */
package com.dralabex.waywardpoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dralabex.fragme.HomeFragmentOne;
import com.dralabex.fragme.HomeFragmentTwo;
import com.dralabex.homefragme.HomeSearchActivity;
import com.example.waywardpoint.R;
import com.myadapter.MyFragmentPagerAdapter;
import com.braberia.MyViewPager;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

	private MyViewPager mPager;

	private View messageLayout;

	/**
	 * Shared across every HomeFragment instance, these always point at the most recently inflated
	 * headers.
	 */
	public static RelativeLayout lin_tab1;
	public static RelativeLayout lin_tab2;
	private FragmentActivity fa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fa = getActivity();
		messageLayout = inflater.inflate(R.layout.fragment_home, container,
				false);
		lin_tab1 = (RelativeLayout) messageLayout.findViewById(R.id.lin_tab1);
		lin_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One indicator is shown and the other gone before switching to page 0, keeping
				// the header and the page in step.
				messageLayout.findViewById(R.id.view_tab1).setVisibility(
						View.VISIBLE);
				messageLayout.findViewById(R.id.view_tab2).setVisibility(
						View.GONE);
				mPager.setCurrentItem(0);
			}
		});
		lin_tab2 = (RelativeLayout) messageLayout.findViewById(R.id.lin_tab2);
		lin_tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageLayout.findViewById(R.id.view_tab2).setVisibility(
						View.VISIBLE);
				messageLayout.findViewById(R.id.view_tab1).setVisibility(
						View.GONE);
				mPager.setCurrentItem(1);
			}
		});
		// Launched from the activity captured when the view was created.
		messageLayout.findViewById(R.id.home_seah).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(fa,
								HomeSearchActivity.class);
						fa.startActivity(intent);
					}
				});
		// Built eagerly, unlike the lazy, visibility-driven setup used for the brand screen.
		InitViewPager();
		return messageLayout;
	}

	private void InitViewPager() {
		mPager = (MyViewPager) messageLayout.findViewById(R.id.vPager1);
		// ViewPager不可滑动
		mPager.setNoScroll(true);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		HomeFragmentOne hfo = new HomeFragmentOne();
		fragmentList.add(hfo);
		HomeFragmentTwo hft = new HomeFragmentTwo();
		fragmentList.add(hft);

		// The child fragment manager keeps both pages nested under this fragment.
		MyFragmentPagerAdapter mypa = new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragmentList);
		mPager.setAdapter(mypa);

		mPager.setOffscreenPageLimit(1);// 保留相邻两页状态，保证不被回收，也提高了效率

	}

}
