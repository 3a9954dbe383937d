/*
 * Shows a bottom PopupWindow built in code, with a title bar, six digit boxes and a numeric
 * keypad. Each key press edits the shared pwd buffer and redraws the dots. When six digits are in,
 * the password is stored as the tag of lin_boxes, the listener from ShowPayPwd is called with
 * lin_boxes as its View, and the input clears. The popup and its views are built once and reused,
 * and each ShowPayPwd resets the title and the input.
 */
package com.braberia;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tool.FactoryTools;

/**
 * 底部弹出的六位数字支付密码输入框，输满六位时把密码放在View的tag里回调
 */
public class WpPayPassword {
	private Activity activity;
	private PopupWindow popup;
	private TextView txt_title;
	private LinearLayout lin_boxes;// 六个密码格
	/**
	 * Digits typed so far, 0 to 6 characters; cleared on every show and after every full entry.
	 */
	private StringBuilder pwd = new StringBuilder();
	/**
	 * Replaced on every ShowPayPwd call, so only the latest caller receives the result.
	 */
	private OnClickListener listener;

	public WpPayPassword(Activity activity) {
		this.activity = activity;
	}

	/** 在parent底部弹出密码框 */
	public void ShowPayPwd(View parent, OnClickListener listener, String title) {
		this.listener = listener;
		// Built on first show only; later calls reuse the same popup, txt_title and lin_boxes.
		if (popup == null) {
			popup = new PopupWindow(createView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
		}
		txt_title.setText(title);
		// Clears digits left from an earlier, unfinished entry before the dots are redrawn.
		pwd.setLength(0);
		showDots();
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/** 关闭密码框 */
	public void ClosePayPwd() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	private View createView() {
		int pid = FactoryTools.dip2px(activity, 10);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		// 标题栏：关闭 + 标题
		LinearLayout lin_title = new LinearLayout(activity);
		lin_title.setBackgroundColor(Color.WHITE);
		lin_title.setGravity(Gravity.CENTER_VERTICAL);
		TextView txt_close = newText("×", 24, Color.GRAY);
		txt_close.setPadding(pid * 2, pid, pid * 2, pid);
		txt_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClosePayPwd();
			}
		});
		lin_title.addView(txt_close);
		txt_title = newText("", 18, Color.BLACK);
		lin_title.addView(txt_title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// Empty 48dp view after the weighted title, set against the close button on the left so
		// the title sits near the middle.
		lin_title.addView(new View(activity), new LinearLayout.LayoutParams(FactoryTools.dip2px(activity, 48), 1));
		root.addView(lin_title);
		// 六个密码格
		lin_boxes = new LinearLayout(activity);
		lin_boxes.setPadding(pid * 2, pid * 2, pid * 2, pid * 2);
		lin_boxes.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < 6; i++) {
			TextView box = newText("", 20, Color.BLACK);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.WHITE);
			gd.setStroke(2, Color.GRAY);
			box.setBackgroundDrawable(gd);
			lin_boxes.addView(box, new LinearLayout.LayoutParams(0, FactoryTools.dip2px(activity, 45), 1));
		}
		root.addView(lin_boxes);
		// 数字键盘
		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除" };
		LinearLayout row = null;
		for (int i = 0; i < keys.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(activity);
				LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The 1px top margin here and left margin below let the grey root background show
				// as lines between keys.
				rp.topMargin = 1;
				root.addView(row, rp);
			}
			// Final copy so each click listener keeps its own key text.
			final String key = keys[i];
			TextView txt_key = newText(key, 22, Color.BLACK);
			txt_key.setPadding(0, pid + pid / 2, 0, pid + pid / 2);
			LinearLayout.LayoutParams kp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			kp.leftMargin = i % 3 == 0 ? 0 : 1;
			row.addView(txt_key, kp);
			if (key.length() == 0) {
				txt_key.setBackgroundColor(Color.parseColor("#EEEEEE"));
				continue;
			}
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#CCCCCC")));
			sld.addState(new int[] {}, new ColorDrawable(Color.WHITE));
			txt_key.setBackgroundDrawable(sld);
			txt_key.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onKey(key);
				}
			});
		}
		return root;
	}

	private TextView newText(String text, int size, int color) {
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setTextSize(size);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private void onKey(String key) {
		if (key.equals("删除")) {
			if (pwd.length() > 0) {
				pwd.deleteCharAt(pwd.length() - 1);
			}
		} else if (pwd.length() < 6) {
			pwd.append(key);
		}
		showDots();
		// Example: five digits typed, then 7 is pressed; pwd reaches 6, the tag becomes the
		// six-digit string, pwd is cleared, the listener fires and the boxes go blank. The tag is
		// set before the clear, since pwd.toString() afterwards would be empty.
		if (pwd.length() == 6) {// 输满六位，回调并清空以便重新输入
			lin_boxes.setTag(pwd.toString());
			pwd.setLength(0);
			if (listener != null) {
				listener.onClick(lin_boxes);
			}
			showDots();
		}
	}

	/**
	 * Puts a dot in the first pwd.length() boxes and blanks the rest; needs createView to have
	 * built the six boxes.
	 */
	private void showDots() {
		for (int i = 0; i < 6; i++) {
			((TextView) lin_boxes.getChildAt(i)).setText(i < pwd.length() ? "●" : "");
		}
	}
}
