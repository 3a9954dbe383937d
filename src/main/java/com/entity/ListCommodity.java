package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表实体
 * @param <T> 列表项类型
 */
public class ListCommodity<T> implements Serializable{

	/** 错误 **/
	public String error;
	/** 商品列表 */
	public List<T> data = new ArrayList<T>();
	/** 商品列表中商品总数 */
	public int count;


	/** 新商品标识 */
	public Map<String,String> newapply = new HashMap<String,String>();

	/** 活动命名 */
	public String title;

	/** 活动图标 */
	public String img;

	/** 活动说明 */
	public String intro;
	
	/** 小活动图标 */
	public String simg;

	/** 服务器时间 时间戳*/
	public String servertime;
	
	/** 状态 */
	public int cstate; 
	
	
	/** 获取总页数（每页20条） */
	public int getPageCount() {
		// Rounds up, so count 45 gives 2 + 1 = 3 pages, count 40 gives exactly 2 and count 0 gives
		// 0.
		return count % 20 == 0 ? count / 20 : count / 20 + 1;
	}
}
