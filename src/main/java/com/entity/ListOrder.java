package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单实体
 */
public class ListOrder implements Serializable {
	/** 订单ID */
	public String orderid;
	/** 订单编号 */
	public String ordernumber;
	/** 订单状态：1待付款，2待发货，3待收货，4已完成 */
	public int state;
	/** 下单时间 */
	public String createdate;
	/** 实付金额 */
	public String price;
	/** 收件人、电话、收货地址 */
	public String consignee, mobile, address;
	/** 快递公司 */
	public String expresscompany;
	/** 运单编号 */
	public String expressnumber;
	/** 订单商品 */
	public List<ShoppingBag> goods = new ArrayList<ShoppingBag>();
}
