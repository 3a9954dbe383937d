package com.dralabex.ifragme;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 充值、提现、支付密码页共用：读服务器回复，网络异常或有"error"时提示并返回null
 */
final class AccountReply {

	static Map<String, String> read(Context context, Message msg) {
		String returnjson = msg.obj.toString();
		if (returnjson.equals("exception")) {
			Toast.makeText(context, R.string.exception, Toast.LENGTH_SHORT).show();
			return null;
		}
		Map<String, String> mapdata = new Gson().fromJson(returnjson, new TypeToken<Map<String, String>>() {
		}.getType());
		if (mapdata.get("error").length() != 0) {
			Toast.makeText(context, mapdata.get("error"), Toast.LENGTH_SHORT).show();
			return null;
		}
		return mapdata;
	}
}
