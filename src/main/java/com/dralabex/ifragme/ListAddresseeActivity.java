/*
 * Manages the member's delivery addresses. getLoadDate fetches address/get into pagedata, and
 * MyBaseAdapter renders its data list. Add, delete and set-default all go through getSend, which
 * posts to the given path and, on success, calls getLoadDate to replace pagedata and refresh the
 * list. The MyLoadDialog field is shared: each request stores a dialog there, and whichever
 * handler finishes the chain dismisses it. With the "select" extra true, tapping a row returns
 * that address map as the "mapaddress" result.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.dralabex.waywardpoint.MainActivity;
import com.entity.ListCommodity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址：添加、删除、设为默认；"select"为true时点一项把它带回
 */
public class ListAddresseeActivity extends Activity {
	private Dialog MyLoadDialog;
	private Gson gson = new Gson();
	/**
	 * Replaced as a whole on every reload. The adapter and the item-click listener both index its
	 * data list, so positions are valid only against the latest load.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private MyBaseAdapter mba = new MyBaseAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listaddressee);
		((TextView) findViewById(R.id.txt_titiles)).setText("收货地址");
		findViewById(R.id.image_returns).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		ListView list_address = (ListView) findViewById(R.id.list_address);
		list_address.setAdapter(mba);
		// Rows are selectable only in selection mode; otherwise a tap does nothing and the screen
		// is just for editing.
		if (getIntent().getBooleanExtra("select", false)) {// 选择收货地址
			list_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent();
					// arg2 is the row position, which is also the index into pagedata.data because
					// the adapter's items map one-to-one to that list.
					intent.putExtra("mapaddress", (Serializable) pagedata.data.get(arg2));
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				}
			});
		}
		// 添加收货地址
		findViewById(R.id.txt_sub).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("name", ((EditText) findViewById(R.id.edi_name)).getText().toString().trim());
				parms.put("phone", ((EditText) findViewById(R.id.edi_phone)).getText().toString().trim());
				parms.put("address", ((EditText) findViewById(R.id.edi_address)).getText().toString().trim());
				// Rejects the add if any of the three trimmed fields is empty; memberid is not in
				// the map yet (getSend adds it), so it cannot affect this check.
				if (parms.containsValue("")) {
					Toast.makeText(getApplicationContext(), "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
				} else {
					getSend("address/add", parms, "添加成功");
				}
			}
		});
		// Shown before the first load because the load handler dismisses whatever MyLoadDialog
		// holds.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}

	/** 获取收货地址 */
	private void getLoadDate() {
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Dismissed first so the dialog closes on every path, including a parse
					// failure caught below.
					MyLoadDialog.dismiss();
					String json = (String) msg.obj;
					// A reply of the literal text "exception" is treated as a failed request and
					// leaves the current list untouched.
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					// If parsing throws, the catch shows the generic error and the previous
					// pagedata stays in place.
					pagedata = gson.fromJson(json, new TypeToken<ListCommodity<Map<String, String>>>() {
					}.getType());
					// The adapter is still notified on an empty result so stale rows disappear.
					if (pagedata.data.size() == 0) {
						Toast.makeText(getApplicationContext(), "暂无收货地址", Toast.LENGTH_SHORT).show();
					}
					mba.notifyDataSetChanged();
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

	/** 添加、删除、设为默认，成功后刷新列表 */
	private void getSend(final String path, Map<String, String> parms, final String okmsg) {
		// Replaces the field's dialog. On the delete path the confirmation dialog that was held
		// there has already been cancelled.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String json = (String) msg.obj;
					if (json.equals("exception")) {
						// Every failure path dismisses here. The success path does not, because
						// the getLoadDate it starts dismisses the same field when the reload
						// arrives.
						MyLoadDialog.dismiss();
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapdata = gson.fromJson(json, new TypeToken<Map<String, String>>() {
					}.getType());
					// An empty "error" value means success; any other text is the server's
					// message, shown as is.
					if (mapdata.get("error").length() != 0) {
						MyLoadDialog.dismiss();
						Toast.makeText(getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(getApplicationContext(), okmsg, Toast.LENGTH_SHORT).show();
					// Only after a successful add are the inputs cleared; on failure they are kept
					// so the member can retry.
					if (path.equals("address/add")) {
						((EditText) findViewById(R.id.edi_name)).setText("");
						((EditText) findViewById(R.id.edi_phone)).setText("");
						((EditText) findViewById(R.id.edi_address)).setText("");
					}
					getLoadDate();
				} catch (Exception e) {
					MyLoadDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		// Added here so callers pass only the action's own parameters. The caller's map is
		// modified.
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		HttpUtils.sendPostMessage(parms, HttpUtils.path + path, mHandler, this);
	}

	/* 收货地址列表适配器 */
	public class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pagedata.data.size();
		}

		@Override
		public Object getItem(int position) {
			return pagedata.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// One parms map per bind holds this row's addressid, and both the default and the
			// delete listeners share it.
			final Map<String, String> mapaddress = pagedata.data.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ListAddresseeActivity.this).inflate(R.layout.item_addressee, null);
			}
			((TextView) convertView.findViewById(R.id.txt_addressee)).setText(mapaddress.get("name") + "  "
					+ mapaddress.get("phone"));
			((TextView) convertView.findViewById(R.id.txt_address)).setText(mapaddress.get("address"));
			TextView txt_default = (TextView) convertView.findViewById(R.id.txt_default);
			final Map<String, String> parms = new HashMap<String, String>();
			parms.put("addressid", mapaddress.get("addressid"));
			// isdefault is compared as the string "true". The listener is also removed because a
			// recycled view may still carry the click action of a previous non-default row.
			if (mapaddress.get("isdefault").equals("true")) {
				txt_default.setText("默认地址");
				txt_default.setTextColor(getResources().getColor(R.color.reds));
				txt_default.setOnClickListener(null);
				txt_default.setClickable(false);
			} else {
				txt_default.setText("设为默认");
				txt_default.setTextColor(getResources().getColor(R.color.grays));
				txt_default.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getSend("address/default", parms, "已设为默认地址");
					}
				});
			}
			// Re-set on every bind so a recycled view deletes the row it now shows, not the one it
			// showed before.
			convertView.findViewById(R.id.txt_delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field briefly holds the confirmation dialog. Its button cancels it and
					// then getSend stores a loading dialog in its place.
					MyLoadDialog = MyProgressDialog.MyUpdateShowDialog(ListAddresseeActivity.this, "您确定删除该收货地址吗？",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									MyLoadDialog.cancel();
									getSend("address/delete", parms, "删除成功");
								}
							}, true);
				}
			});
			return convertView;
		}
	}
}
