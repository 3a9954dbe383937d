/*
 * Wraps the shopping bag page: onCreateView inflates the layout and hands it to a new
 * ShoppingBagFragmentActivity kept in the static sfa, which other classes use directly. Data loads
 * once, the first time the page is visible with its view ready, guarded by sfa.pages.
 */
package com.dralabex.waywardpoint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.waywardpoint.R;

public class ShoppingBagFragment extends Fragment {
	private FragmentActivity fa;
	public static ShoppingBagFragmentActivity sfa = null;  
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        fa=getActivity();
        LinearLayout messageLayout = (LinearLayout) inflater.inflate(R.layout.fragment_shoppingbag, container, false);  
        sfa = new ShoppingBagFragmentActivity();
        sfa.onCreateView(messageLayout,fa);
        if (getUserVisibleHint()) {
        	setUserVisibleHint(true);// shown before its view was made
        }
        return messageLayout;  
    }  
   @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {  
        super.setUserVisibleHint(isVisibleToUser);  
        // Setting pages to 1 makes this load run once per sfa instance, and each new view creates
        // a new sfa.
        if (isVisibleToUser&&sfa!=null&&sfa.pages==0) {// 判断当前Fragment是否可见  
        	sfa.pages =1;
        	sfa.getLoadDate();
        }
    }
}
