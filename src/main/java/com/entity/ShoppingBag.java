package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物袋商品实体
 */
public class ShoppingBag implements Serializable {
	/** 购物袋ID */
	public int cartid;
	/** 商品ID */
	public int goodid;
	/** 购买数量 */
	public int count;
	/** 库存数量 */
	public int allcount;
	/** 所选属性值，多个用"_"连接，如"红_XL" */
	public String portattr;
	/** 价格 */
	public String price;
	/** 小图 */
	public String simg;
	/** 标题 */
	public String title;
	/** 属性名称，与portattr的值一一对应，如["颜色","尺码"] */
	public List<String> prop = new ArrayList<String>();
	/** 订单商品ID（订单中的一件商品，退换货用） */
	public int ordergoodid;
}
