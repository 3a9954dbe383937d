/*
 * Builds the order-confirmation screen from either a list of bag items or a single buy-now map,
 * shows each item with its attributes, and sums the total. The address is fetched on start and
 * again after returning from the address list. Submit needs an address and posts either the bag
 * cart ids or the single good, then opens OrderPayActivity with the new order and closes. frombag
 * drives both the parsing in onCreate and the request fields in getSubmit, and mapaddress gates
 * submission.
 */
package com.dralabex.ifragme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.ShoppingBagFragment;
import com.entity.ListCommodity;
import com.entity.ShoppingBag;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.tool.HttpUtils;
import com.tool.ReplyHandler;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单：收货地址、宝贝和合计，提交后去支付
 */
public class ConfirmOrderActivity extends Activity {
	private Dialog MyLoadDialog;
	private Gson gson = new Gson();
	private List<ShoppingBag> lisbady = new ArrayList<ShoppingBag>();// 要买的宝贝
	private boolean frombag;// 从购物袋结算
	private Map<String, String> mapaddress;// 收货地址

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);
		((TextView) findViewById(R.id.txt_titiles)).setText("确认订单");
		findViewById(R.id.image_returns).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		// The extra mapdata is either a List of ShoppingBag from the bag or a Map of strings for
		// buy-now, and the instanceof check picks the path.
		Object mapdata = getIntent().getSerializableExtra("mapdata");
		if (mapdata instanceof List) {// 购物袋选中的宝贝
			lisbady = (List<ShoppingBag>) mapdata;
			frombag = true;
		} else {// 立即购买
			Map<String, String> map = (Map<String, String>) mapdata;
			ShoppingBag sb = new ShoppingBag();
			// The buy-now map must hold goodid and count as integer strings; p_price becomes the
			// item price.
			sb.goodid = Integer.parseInt(map.get("goodid"));
			sb.title = map.get("title");
			sb.count = Integer.parseInt(map.get("count"));
			sb.portattr = map.get("portattr");
			sb.price = map.get("p_price");
			sb.simg = map.get("simg");
			lisbady.add(sb);
		}
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		LinearLayout lin_badys = (LinearLayout) findViewById(R.id.lin_badys);
		float countprice = 0;
		for (ShoppingBag sb : lisbady) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_shoppingbag, null);
			view.findViewById(R.id.img_select).setVisibility(View.GONE);
			bitmapUtils.display((ImageView) view.findViewById(R.id.img_shead), sb.simg);
			((TextView) view.findViewById(R.id.txt_title)).setText(sb.title);
			String colorsize = "";// 属性名:属性值，没有属性名时只列属性值
			if (sb.prop != null && sb.prop.size() != 0) {
				// portattr holds values joined by underscores, in the same order as prop, and each
				// value is paired with its prop name. Example: prop [color, size] with portattr
				// red_L gives color:red and size:L joined by the full-width separator.
				String[] strsp = sb.portattr.split("\\_");
				for (int t = 0; t < sb.prop.size(); t++) {
					colorsize += "；" + sb.prop.get(t) + ":" + strsp[t];
				}
				// Drops the separator in front of the first pair.
				colorsize = colorsize.substring(1);
			} else if (!"-1".equals(sb.portattr)) {
				colorsize = sb.portattr.replace("_", "；");
			}
			((TextView) view.findViewById(R.id.txt_colorsize)).setText(colorsize);
			((TextView) view.findViewById(R.id.txt_badyprice)).setText("¥" + sb.price);
			((TextView) view.findViewById(R.id.txt_badycount)).setText("×" + sb.count);
			view.findViewById(R.id.vi_xian).setVisibility(View.VISIBLE);
			lin_badys.addView(view);
			// Items with an empty price add nothing. Example: 19.90 × 2 plus 5.00 × 1 gives 44.8,
			// shown as 44.80.
			if (sb.price != null && sb.price.length() != 0) {
				countprice += Float.parseFloat(sb.price) * sb.count;
			}
		}
		((TextView) findViewById(R.id.txt_price)).setText("合计：¥" + new DecimalFormat("##0.00").format(countprice));
		// 选择或管理收货地址
		findViewById(R.id.lin_address).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfirmOrderActivity.this, ListAddresseeActivity.class);
				intent.putExtra("select", true);
				// Request code 1; onActivityResult does not check the code and looks only at
				// resultCode.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		// 提交订单
		findViewById(R.id.txt_sub).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapaddress == null) {
					Toast.makeText(getApplicationContext(), "请先添加收货地址", Toast.LENGTH_SHORT).show();
				} else {
					getSubmit();
				}
			}
		});
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getAddress();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK brings a picked address in extra mapaddress, and data is read only in
		// this branch.
		if (resultCode == RESULT_OK) {
			mapaddress = (Map<String, String>) data.getSerializableExtra("mapaddress");
			showAddress();
		} else {// 地址可能被修改或删除，重新获取
			getAddress();
		}
	}

	private void showAddress() {
		TextView txt_addressee = (TextView) findViewById(R.id.txt_addressee);
		TextView txt_address = (TextView) findViewById(R.id.txt_address);
		if (mapaddress == null) {
			txt_addressee.setText("请添加收货地址");
			txt_address.setText("");
		} else {
			txt_addressee.setText("收货人：" + mapaddress.get("name") + "  " + mapaddress.get("phone"));
			txt_address.setText(mapaddress.get("address"));
		}
	}

	/** 获取收货地址：仍在的已选地址，否则默认地址 */
	private void getAddress() {
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Dismissed on every reply, including refetches from onActivityResult after
					// the first dialog is already closed.
					if (MyLoadDialog != null) {
						MyLoadDialog.dismiss();
					}
					String json = (String) msg.obj;
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					ListCommodity<Map<String, String>> pagedata = gson.fromJson(json,
							new TypeToken<ListCommodity<Map<String, String>>>() {
							}.getType());
					// Takes the still-listed selected address and stops there; otherwise it takes
					// the last entry with isdefault true. Example: selected id 7 is gone and entry
					// 3 is default, so entry 3 is used; with no default, the result is null and
					// the add prompt shows.
					Map<String, String> select = null;
					for (Map<String, String> map : pagedata.data) {
						if (mapaddress != null && map.get("addressid").equals(mapaddress.get("addressid"))) {
							select = map;
							break;
						}
						if (map.get("isdefault").equals("true")) {
							select = map;
						}
					}
					// A null here clears the address, which blocks submit.
					mapaddress = select;
					showAddress();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "address/get", mHandler, this);
	}

	/** 提交订单，成功后去支付 */
	private void getSubmit() {
		// Each submit makes a new dialog and hands it to the reply handler.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在提交订单，请稍等...");
		@SuppressLint("HandlerLeak")
		Handler mHandler = new ReplyHandler(this, MyLoadDialog) {
			// Receives a map with orderid, ordernumber and price, which are copied into maporder
			// for OrderPayActivity, with price under strprice.
			protected void onReply(Map<String, String> mapdata) {
				if (frombag && ShoppingBagFragment.sfa != null) {// 结算的宝贝已移出购物袋
					ShoppingBagFragment.sfa.getLoadDate();
				}
				Map<String, String> maporder = new HashMap<String, String>();
				maporder.put("orderid", mapdata.get("orderid"));
				maporder.put("ordernumber", mapdata.get("ordernumber"));
				maporder.put("strprice", mapdata.get("price"));
				Intent intent = new Intent(ConfirmOrderActivity.this, OrderPayActivity.class);
				intent.putExtra("maporder", (Serializable) maporder);
				startActivity(intent);
				// finish follows startActivity so Back from payment skips this screen.
				finish();
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		// mapaddress is non-null here because the submit click checks it first.
		parms.put("addressid", mapaddress.get("addressid"));
		if (frombag) {
			// Bag checkout sends the cart ids joined by commas, with the leading comma cut.
			// Example: ids 12 and 15 give 12,15. substring(1) relies on at least one item.
			String strcartid = "";
			for (ShoppingBag sb : lisbady) {
				strcartid += "," + sb.cartid;
			}
			parms.put("cartid", strcartid.substring(1));
		} else {
			// Buy-now sends the single item's goodid, portattr and count instead of cart ids.
			ShoppingBag sb = lisbady.get(0);
			parms.put("goodid", sb.goodid + "");
			parms.put("portattr", sb.portattr);
			parms.put("count", sb.count + "");
		}
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "order/add", mHandler, this);
	}
}
