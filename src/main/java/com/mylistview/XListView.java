/*
 * A ListView subclass with the XML constructor and a listener interface whose onRefresh and
 * onLoadMore the pages implement.
 */
package com.mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 刷新列表；页面只用到其中的刷新、加载回调接口
 */
public class XListView extends ListView {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 刷新、加载更多回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
