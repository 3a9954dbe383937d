/*
 * Shows a grid of sixteen text-only cells split into two labelled groups, and opens
 * BrandMenuActivity with the tapped position. onCreateView inflates the layout, then installs
 * MyBaseAdapter and the click listener, both of which read the fragment's strtitle and fa fields.
 * The empty title at index 8 is a spacer cell that getView hides.
 */
package com.dralabex.fragme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralabex.homefragme.BrandMenuActivity;
import com.example.waywardpoint.R;

import java.io.Serializable;

/**
 * 品牌分类Frament
 */
public class ClassificationFragmentTwo extends Fragment {
	private GridView grid_view;
	private  View messageLayout;// 外架布局
	private  FragmentActivity fa;//activity对象
	
	
	                    
	 private  String[]  strtitle={"生日","感谢","示爱","结婚","生子","商务","拜访","开业","","同事","爱人","孩子","朋友","同学","长辈","商务伙伴"};//title列表
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fa=getActivity(); 
		messageLayout=inflater.inflate(R.layout.fragment_classificationtwo, container,false);
		
		grid_view=(GridView) messageLayout.findViewById(R.id.grid_view);
		grid_view.setAdapter(new MyBaseAdapter());
		
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is sent as its 1-based decimal string, so tapping the first cell
				// sends "1".
				String data=String.valueOf(arg2+1);
				
				Intent inte=new Intent(fa,BrandMenuActivity.class);
				// The cast selects the Serializable overload of putExtra, so this extra is a
				// serializable String rather than the Integer that ClassificationFragmentOne sends
				// under the same key.
				inte.putExtra("mapbrand",(Serializable) data);
				startActivity(inte);

			}

		
			});
		
		
		return messageLayout;
	}
	
	
	   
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

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Views are recycled, so the holder is built once per inflated cell and reused from
			// the tag afterwards; img_vi is never looked up here.
			ViewHolder vih;
			if (arg1==null) {
				vih=new ViewHolder();
				arg1=LayoutInflater.from(fa).inflate(R.layout.item_classificationtwo, null);
				vih.txt_types=(TextView) arg1.findViewById(R.id.txt_types);
				vih.txt_titles=(TextView) arg1.findViewById(R.id.txt_titles);
				arg1.setTag(vih);
			}else {vih=(ViewHolder) arg1.getTag();}
			// Position 8 is hidden, set on every bind because views are recycled.
			arg1.setVisibility(arg0==8?View.GONE:View.VISIBLE);
			vih.txt_titles.setText(strtitle[arg0]);
			// Position 0 labels the first group and 9 the second. Positions 1, 2, 10 and 11 keep
			// an invisible label that still takes space, and every other position from 3 up
			// removes it with GONE. So position 5 collapses while position 10 keeps the gap.
			if (arg0==0) {vih.txt_types.setText("为啥送");vih.txt_types.setVisibility(View.VISIBLE);
			}else if(arg0==9){vih.txt_types.setText("送给谁");vih.txt_types.setVisibility(View.VISIBLE);
			}else if(arg0>=3&&arg0!=10&&arg0!=11){vih.txt_types.setVisibility(View.GONE);
			}else{vih.txt_types.setVisibility(View.INVISIBLE);}
			return arg1;
		}
		
		 class ViewHolder{
			   ImageView   img_vi;
			  TextView    txt_types;
			  TextView    txt_titles;	  
			 
		  }
		   
	}
	  
	
}
