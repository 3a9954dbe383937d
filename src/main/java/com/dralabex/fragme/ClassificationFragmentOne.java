/*
 * Shows a fixed grid of twelve gift categories, each cell built from a title in strtitle and the
 * icon at the same index in iocindex. Tapping a cell opens BrandMenuActivity. onCreateView
 * inflates the layout, attaches MyBaseAdapter and registers the click listener. Both the adapter
 * and the listener read the fragment's fields, so fa must be set before the adapter inflates any
 * cell.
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

/**
 * 品牌分类Frament
 */
public class ClassificationFragmentOne extends Fragment {
	private GridView grid_view;
	private  View messageLayout;// 外架布局
	private  FragmentActivity fa;//activity对象
	
	
	private  String[]  strtitle={"男票","女盆友","小朋友","爸妈","美物","手工","吃货","萌萌哒","生日","情人节","结婚","纪念日"};//title列表
	/**
	 * Must hold at least as many entries as strtitle, because getView indexes both arrays with the
	 * same position while getCount counts only strtitle.
	 */
	private  int[]     iocindex={R.drawable.f_nanpiao,R.drawable.f_nvpenyou,R.drawable.f_xiaopenyou,R.drawable.f_bama,R.drawable.f_meiwu,R.drawable.f_shougong,R.drawable.f_chihuo,R.drawable.f_mengmengda,R.drawable.f_shengri,R.drawable.f_qingremjie,R.drawable.f_jiehun,R.drawable.f_jinianri};//icon 列表
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fa=getActivity(); 
		messageLayout=inflater.inflate(R.layout.fragment_classificationone, container,false);
		
		grid_view=(GridView) messageLayout.findViewById(R.id.grid_view);
		grid_view.setAdapter(new MyBaseAdapter());
		
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					Intent inte=new Intent(fa,BrandMenuActivity.class);
					// The extra is the 1-based cell position boxed as an Integer, so the first
					// cell sends 1 and the last sends 12.
					inte.putExtra("mapbrand", Integer.valueOf(arg2+1));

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
			ViewHolder vih;
			// Cells are recycled: a new view and holder are built only when none is offered,
			// otherwise the holder cached in the tag is reused, so every field below is set again
			// on each bind.
			if (arg1==null) {
				vih=new ViewHolder();
				arg1=LayoutInflater.from(fa).inflate(R.layout.item_classificationone, null);
				vih.img_vi=(ImageView) arg1.findViewById(R.id.img_vi);
				vih.txt_types=(TextView) arg1.findViewById(R.id.txt_types);
				vih.txt_titles=(TextView) arg1.findViewById(R.id.txt_titles);
				arg1.setTag(vih);
			}else {vih=(ViewHolder) arg1.getTag();}
			vih.txt_titles.setText(strtitle[arg0]);
			vih.img_vi.setImageResource(iocindex[arg0]);
			// Positions 0, 4 and 8 start a group of four cells and show its label. Every other
			// cell hides the label with INVISIBLE, which keeps its space so rows stay aligned. The
			// visibility is reset each time because a recycled cell may have shown a label before.
			if (arg0==0) {vih.txt_types.setText("对象");vih.txt_types.setVisibility(View.VISIBLE);
			}else if(arg0==4){vih.txt_types.setText("个性");vih.txt_types.setVisibility(View.VISIBLE);
			}else if(arg0==8){vih.txt_types.setText("场合");vih.txt_types.setVisibility(View.VISIBLE);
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
