/*
 * Receives text messages from the Tencent XG push SDK and routes each one by an exact match on its
 * title. Three of the titles hand the message to ListNotificationManager, which builds a system
 * notification. The fourth clears the saved password in the "login" preferences, nulls
 * MainActivity.maplogin and calls IFragment.getRefLogin. The registration, tag and notification
 * callbacks have empty bodies, so only onTextMessage has any effect.
 */
package com.talrotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dralabex.waywardpoint.IFragment;
import com.dralabex.waywardpoint.MainActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class CustomPushReceiver extends XGPushBaseReceiver {
    @Override
    public void onRegisterResult(Context arg0, int arg1, XGPushRegisterResult arg2) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context,
            XGPushShowedResult notifiShowedRlt) {

    }

    // 通知点击回调
    @Override
    public void onNotifactionClickedResult(Context context,
            XGPushClickedResult message) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
		// Every message gets a short toast of its title before routing, so a title matching none
		// of the four strings produces only this toast.
		Toast.makeText(context,message.getTitle(), Toast.LENGTH_SHORT).show();
		// The comparison is an exact equals on the title, so extra whitespace or a different case
		// falls through every branch.
		if(message.getTitle().equals("发货通知")){
			ListNotificationManager.getDeliverGoods(context,message);
		}else if(message.getTitle().equals("退换货消息")){
			ListNotificationManager.getTuiHuanGoods(context,message);
		}else if(message.getTitle().equals("密码修改通知")){
			// Writes an empty password and uses commit(), which writes synchronously, so the
			// preference is already cleared when the in-memory login map is nulled and the login
			// refresh runs.
			SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("password", "");
			editor.commit();
			MainActivity.maplogin = null;
			IFragment.getRefLogin();
		}else if(message.getTitle().equals("活动通知")){
			ListNotificationManager.getRaidersDetails(context,message);
		}
    }

}
