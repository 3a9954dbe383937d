/*
 * Builds system notifications for push messages routed here by CustomPushReceiver. Each public
 * method follows the same steps: reload the saved login map into maplogin, parse the message
 * content as a JSON object of string pairs, advance the shared counter, and post a notification
 * whose tap opens one activity with an id taken from the JSON. The counter is used as both the
 * PendingIntent request code and the notification id. Because of that, every message gets its own
 * notification and its own pending intent rather than replacing the previous one. Both the counter
 * and maplogin are static and shared by every call.
 */
package com.talrotro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dralabex.homefragme.RaidersDetailsActivity;
import com.dralabex.ifragme.CustomerServiceActivity2;
import com.dralabex.ifragme.OrderDetailsActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tool.FactoryTools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListNotificationManager {
	
	private static Gson gson = new Gson();
	/**
	 * Holds the login map from the most recent notification, refreshed on each call; it is null
	 * when the stored file or its login entry is absent.
	 */
	public static Map<String, String> maplogin = null;
	
	/**
	 * Starts at 0 and is incremented before use, so the first notification gets id and request
	 * code 1; it is never reset while the process lives.
	 */
	private static int inumber = 0;
	
	public static void getDeliverGoods(Context context,XGPushTextMessage message){
		maplogin = getMapLogin(context);
		// The trimmed content must be a flat JSON object with string values, e.g.
		// {"orderid":"42","title":"Shipped"} gives orderid 42 and the text "Shipped". Malformed
		// JSON makes Gson throw, and blank content parses to null, so the maps.get calls below
		// throw.
		Map<String, String> maps=gson.fromJson(message.getContent().trim(),new TypeToken<Map<String, String>>(){}.getType());
		inumber++;
		NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("orderid", maps.get("orderid"));
        // FLAG_ACTIVITY_CLEAR_TOP reuses an OrderDetailsActivity already in the task and finishes
        // the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A distinct request code per message, combined with FLAG_UPDATE_CURRENT, keeps each
        // pending intent's own orderid extra; a repeated code would overwrite the extras of the
        // earlier intent.
        PendingIntent pendingintent = PendingIntent.getActivity(context, inumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // The content text comes from the JSON "title" field, not the push title. DEFAULT_ALL
        // turns on the default sound, vibration and lights, and auto-cancel removes the
        // notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.waywardpoint_ioc)
                .setContentTitle(message.getTitle())
                .setContentText(maps.get("title"))
                .setContentIntent(pendingintent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // Reusing the counter as the id leaves earlier notifications on screen instead of
        // replacing them.
        notificationManager.notify(inumber, notification);
	}
	public static void getTuiHuanGoods(Context context,XGPushTextMessage message){
		maplogin = getMapLogin(context);
		Map<String, String> maps=gson.fromJson(message.getContent().trim(),new TypeToken<Map<String, String>>(){}.getType());
		inumber++;
		NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
        Intent intent = new Intent(context, CustomerServiceActivity2.class);
        // The good_id value is wrapped in a one-entry HashMap under the key ordergoodid and passed
        // as a Serializable extra named maporderbady.
        Map<String, String> mapbady = new HashMap<String, String>();
    	mapbady.put("ordergoodid", maps.get("good_id"));
        intent.putExtra("maporderbady", (Serializable)mapbady);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingintent = PendingIntent.getActivity(context, inumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.waywardpoint_ioc)
                .setContentTitle(message.getTitle())
                .setContentText(maps.get("title"))
                .setContentIntent(pendingintent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        notificationManager.notify(inumber, notification);
	}
	/**
	 * 活动信息内容
	 * @param context
	 * @param message
	 */
	public static void getRaidersDetails(Context context,XGPushTextMessage message){
		maplogin = getMapLogin(context);
		Map<String, String> maps=gson.fromJson(message.getContent().trim(),new TypeToken<Map<String, String>>(){}.getType());
		inumber++;
		NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
        Intent intent = new Intent(context, RaidersDetailsActivity.class);
        // The cast only selects the Serializable putExtra overload; the value passed is still the
        // activityid string from the JSON.
        intent.putExtra("activityid", (Serializable)maps.get("activityid"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingintent = PendingIntent.getActivity(context, inumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.waywardpoint_ioc)
                .setContentTitle(message.getTitle())
                .setContentText(maps.get("title"))
                .setContentIntent(pendingintent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        notificationManager.notify(inumber, notification);
	}
	 private static Map<String, String> getMapLogin(Context context){
	    	// Reads the object file WaywardPoint/TableDate.obj under the app's internal files
	    	// directory using FactoryTools.getReadObject.
	    	String path = context.getFilesDir().getPath()+"/WaywardPoint/TableDate.obj";
	    	Map<String, Object> mapobject = null;
	        try {
				// Any read or cast failure is only logged, which leaves mapobject null.
				mapobject = (Map<String, Object>) FactoryTools.getReadObject(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        // Falls back to an empty map so that the lookup below yields null instead of throwing.
	        if(mapobject == null){
	        	mapobject = new HashMap<String, Object>();
	        }
	        // The unchecked cast fails with ClassCastException if the entry exists but is not a
	        // Map; otherwise this returns the nested map or null.
	        Map<String, String> mapInfoData = (Map<String, String>) mapobject.get("登录");
			return mapInfoData;
	    }
}
