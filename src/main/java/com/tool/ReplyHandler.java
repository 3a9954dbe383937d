/*
 * A Handler for one network reply carried as msg.obj. It first closes the loading dialog, then
 * shows a toast for the literal reply "exception", for a non-empty "error" field or for any parse
 * failure. Only otherwise does it pass the raw JSON to onReply(String). Subclasses override
 * onReply(String) for nested replies or onReply(Map) for flat ones, and any exception they throw
 * also ends in the generic toast.
 */
package com.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 接口应答（HttpUtils.sendPostMessage/sendPostFile）：关闭加载框；网络失败、服务器异常或"error"不为空时提示，
 * 成功时交给onReply
 */
public abstract class ReplyHandler extends Handler {
	private final Context context;
	private final Dialog load;

	public ReplyHandler(Context context, Dialog load) {
		// Only the application context is kept, so the toasts do not hold on to the activity.
		this.context = context.getApplicationContext();
		this.load = load;
	}

	@Override
	public void handleMessage(Message msg) {
		if (load != null) {
			load.dismiss();
		}
		try {
			String result = msg.obj.toString();
			if (result.equals("exception")) {
				Toast.makeText(context, R.string.exception, Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, Object> mapjson = new Gson().fromJson(result, new TypeToken<Map<String, Object>>() {
			}.getType());
			// A reply without an "error" key makes get return null, throws here and ends in the
			// R.string.exceptions toast, so every successful reply must carry "error".
			if (!mapjson.get("error").equals("")) {
				Toast.makeText(context, (String) mapjson.get("error"), Toast.LENGTH_SHORT).show();
				return;
			}
			onReply(result);
		} catch (Exception e) {
			Toast.makeText(context, R.string.exceptions, Toast.LENGTH_SHORT).show();
		}
	}

	/** "error"为空的应答；订单等嵌套对象的应答覆写此方法，默认按Map<String, String>读出交给onReply(Map) */
	protected void onReply(String json) throws Exception {
		// Gson cannot read a nested object or array as a String, so such replies throw here and
		// show the generic toast unless this method is overridden.
		onReply(new Gson().<Map<String, String>>fromJson(json, new TypeToken<Map<String, String>>() {
		}.getType()));
	}

	protected void onReply(Map<String, String> mapjson) throws Exception {
	}
}
