/*
 * Shows one ordered good and lets the member ask for a return or an exchange of it. The good is
 * identified by the "ordergoodid" entry of the "maporderbady" map extra, which
 * MyOrderFormActivity.showGoods puts as a string. Both the load and the submit send that id
 * together with memberid(). On create a loading dialog is shown and getLoadDate fetches the good
 * and any request already made. After a successful submit getLoadDate runs again, so the form
 * hides and the new request's state is shown in its place.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.entity.ListOrder;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.tool.HttpUtils;
import com.tool.ReplyHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 退换货
 */
public class CustomerServiceActivity2 extends Activity {
	private Dialog MyLoadDialog;
	private BitmapUtils bitmapUtils;
	private Map<String, String> maporderbady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerservice);
		// Unchecked cast: the extra must be a String-to-String map that holds "ordergoodid", or
		// both requests send a null id.
		maporderbady = (Map<String, String>) getIntent().getSerializableExtra("maporderbady");
		MyOrderFormActivity.initTitle(this, "退换货");
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		// 提交申请
		findViewById(R.id.txt_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = ((EditText) findViewById(R.id.edit_reason)).getText().toString().trim();
				if (reason.length() == 0) {
					Toast.makeText(getApplicationContext(), "请填写退换货原因", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("memberid", MyOrderFormActivity.memberid());
				parms.put("ordergoodid", maporderbady.get("ordergoodid"));
				// "1" when rb_tui is checked and "2" otherwise; getLoadDate shows servicetype "1"
				// as 退货 and any other non-empty value as 换货.
				parms.put("type", ((RadioButton) findViewById(R.id.rb_tui)).isChecked() ? "1" : "2");
				parms.put("reason", reason);
				// The dialog is stored before the handler is built because the handler is given
				// the field's current value.
				MyLoadDialog = MyProgressDialog.MyLoadShowDialog(CustomerServiceActivity2.this, "正在提交...");
				HttpUtils.sendPostMessage(parms, HttpUtils.path + "order/service/add",
						new ReplyHandler(CustomerServiceActivity2.this, MyLoadDialog) {
							@Override
							protected void onReply(String json) {
								Toast.makeText(getApplicationContext(), "申请已提交，请等待审核", Toast.LENGTH_SHORT).show();
								// Reloading instead of finishing shows the submitted request and
								// hides the form, so the same good cannot be submitted twice from
								// this screen.
								getLoadDate();
							}
						}, CustomerServiceActivity2.this);
			}
		});
		// Must come before getLoadDate, which passes MyLoadDialog to its ReplyHandler; without it
		// the first load would get null.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}

	/** The good and, once asked, the request and its state (the form then hides). */
	private void getLoadDate() {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MyOrderFormActivity.memberid());
		parms.put("ordergoodid", maporderbady.get("ordergoodid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "order/service/get", new ReplyHandler(this, MyLoadDialog) {
			@Override
			protected void onReply(String json) {
				Gson gson = new Gson();
				// The same JSON is read twice: once as a ListOrder for the goods rows (service
				// false, so no after-sales button here), then as a generic map for servicetype,
				// servicestate and reason.
				MyOrderFormActivity.showGoods(CustomerServiceActivity2.this, (LinearLayout) findViewById(R.id.lin_goods),
						gson.fromJson(json, ListOrder.class), bitmapUtils, false);
				Map<String, Object> mapdata = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
				}.getType());
				String type = (String) mapdata.get("servicetype");
				// An empty servicetype means no request exists yet, so the form stays visible.
				if (type.length() != 0) {
					((TextView) findViewById(R.id.txt_service)).setText((type.equals("1") ? "退货" : "换货") + "申请："
							+ mapdata.get("servicestate") + "\n原因：" + mapdata.get("reason"));
					// Once a request exists the form is hidden so the member only sees its state.
					findViewById(R.id.lin_form).setVisibility(View.GONE);
				}
			}
		}, this);
	}
}
