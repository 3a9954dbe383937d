/*
 * Full-screen black pager of images. The extra obj carries the start index and a list of image
 * URLs; one FIT_CENTER ImageView is built per URL up front, and MyPagerAdapter pages through them
 * starting at the given index.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.example.waywardpoint.R;
import com.lidroid.xutils.BitmapUtils;
import com.myadapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图："obj" = Object[]{点开的序号, 大图地址列表}
 */
public class ImageSeeActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object[] obj = (Object[]) getIntent().getSerializableExtra("obj");
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		List<View> views = new ArrayList<View>();
		for (String url : (List<String>) obj[1]) {
			ImageView img = new ImageView(this);
			img.setScaleType(ScaleType.FIT_CENTER);
			bitmapUtils.display(img, url);
			views.add(img);
		}
		ViewPager pager = new ViewPager(this);
		pager.setId(R.id.vPager);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new MyPagerAdapter(views));
		// ViewPager ignores setCurrentItem while it has no adapter, so this call comes after
		// setAdapter.
		pager.setCurrentItem((Integer) obj[0]);
		setContentView(pager);
	}
}
