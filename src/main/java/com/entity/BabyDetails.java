/*
 * Holds one product's details, with two helpers that gather the non-blank image URLs in order.
 */
package com.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情页实体数据
 */
public class BabyDetails {
	/** 错误 **/
	public String error;
	/** 品牌ID */
	public int brandid;
	/** 详情网页 */
	public String contenturl;
	/** 活动ID */
	public String activityid;
	/** 价格区间 */
	public String minprice, maxprice, ominprice, omaxprice;
	/** 简短描述 */
	public String shorttitle;
	/** 商品ID */
	public int goodid;
	/** 商品编码 */
	public String itemcode;
	/** 标题*/
	public String title;
	/** 标题描述 */
	public String summary;
	/** 细节信息 */
	public Map<String, Map<String, String>> prop = new HashMap<String, Map<String, String>>();
	/** 尺寸 */
	public Map<String, Map<String, String>> portattr = new HashMap<String, Map<String, String>>();
	/** 尺寸或型号 */
	public Map<String, String> attrrelateddata = new HashMap<String, String>();
	public String changhe;
	public String gexing;
	public String duixiang;
	/** 大图 */
	public String img1, img2, img3, img4, img5;
	/** 小图 */
	public String simg1, simg2, simg3, simg4, simg5;
	/** 详情 */
	public String content;
	
	
	/** 获取小图 */
	public List<String> getDetailsImg(){
		// Keeps simg1 to simg5 in order, skipping blank or whitespace-only values. Each must be
		// non-null, since trim is called on all five. With simg2 blank and the rest set, the list
		// holds simg1, simg3, simg4 and simg5.
		List<String> lis = new ArrayList<String>();
		
		if(!simg1.trim().equals(""))
			lis.add(simg1);
		if(!simg2.trim().equals(""))
			lis.add(simg2);
		if(!simg3.trim().equals(""))
			lis.add(simg3);
		if(!simg4.trim().equals(""))
			lis.add(simg4);
		if(!simg5.trim().equals(""))
			lis.add(simg5);
		
		return lis;
	}
	
	/** 获取大图 */
	public List<String> getDetailsImgD(){
		// The same rule holds for img1 to img5: order is kept, blanks are skipped, and a null
		// field throws NullPointerException.
		List<String> lis = new ArrayList<String>();
		
		if(!img1.trim().equals(""))
			lis.add(img1);
		if(!img2.trim().equals(""))
			lis.add(img2);
		if(!img3.trim().equals(""))
			lis.add(img3);
		if(!img4.trim().equals(""))
			lis.add(img4);
		if(!img5.trim().equals(""))
			lis.add(img5);
		
		return lis;
	}
}
