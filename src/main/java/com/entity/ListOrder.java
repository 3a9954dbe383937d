package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单实体
 */
public class ListOrder implements Serializable {
	/** 快递公司 */
	public String expresscompany;
	/** 运单编号 */
	public String expressnumber;
	/** 订单商品 */
	public List<ShoppingBag> goods = new ArrayList<ShoppingBag>();
}
