/*
 * Inflates the classification screen with two tab headers and a pager holding
 * ClassificationFragmentOne and ClassificationFragmentTwo. Clicking a header toggles the
 * view_tab1/view_tab2 indicators and moves the pager to page 0 or 1. Unlike the lazy setup of the
 * brand screen, InitViewPager runs on every onCreateView before the view is returned. The click
 * handlers therefore always find mPager already assigned.
 */
package com.dralabex.waywardpoint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralabex.fragme.ClassificationFragmentOne;
import com.dralabex.fragme.ClassificationFragmentTwo;
import com.example.waywardpoint.R;
import com.myadapter.MyFragmentPagerAdapter;
import com.braberia.MyViewPager;

import java.util.ArrayList;

public class ClassificationFragment extends Fragment {
	private MyViewPager mPager;
	private View messageLayout;
	private FragmentActivity fa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fa = getActivity();
		messageLayout = inflater.inflate(R.layout.fragment_classification,
				container, false);
		// Each tab header keeps one indicator visible and the other gone, then selects the
		// matching page index.
		messageLayout.findViewById(R.id.lin_tab1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageLayout.findViewById(R.id.view_tab1)
								.setVisibility(View.VISIBLE);
						messageLayout.findViewById(R.id.view_tab2)
								.setVisibility(View.GONE);
						mPager.setCurrentItem(0);
					}
				});
		messageLayout.findViewById(R.id.lin_tab2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageLayout.findViewById(R.id.view_tab2)
								.setVisibility(View.VISIBLE);
						messageLayout.findViewById(R.id.view_tab1)
								.setVisibility(View.GONE);
						mPager.setCurrentItem(1);
					}
				});
		// This runs before the view is returned, so mPager is set before any tab click can happen.
		InitViewPager();
		return messageLayout;
	}

	private void InitViewPager() {
		mPager = (MyViewPager) messageLayout.findViewById(R.id.vPager2);
		// ViewPager不可滑动
		mPager.setNoScroll(true);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		ClassificationFragmentOne cfo = new ClassificationFragmentOne();
		fragmentList.add(cfo);
		ClassificationFragmentTwo cft = new ClassificationFragmentTwo();
		fragmentList.add(cft);

		// The pages are nested under this fragment through its child fragment manager.
		MyFragmentPagerAdapter mypa = new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragmentList);
		mPager.setAdapter(mypa);
		mPager.setOffscreenPageLimit(1);// 保留相邻两页状态，保证不被回收，也提高了效率
	}

}
