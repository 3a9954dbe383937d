/*
 * Static factories that build, show and return Android Dialogs: a two-button picker, a
 * single-field edit form, a confirm/cancel prompt and a spinning loading indicator. Each method
 * inflates or builds its content view, requests no title before setting the content, shows the
 * dialog, and then where needed resizes its window. Button listeners come from the caller. Where a
 * listener needs the dialog or the input field, that object is set as the clicked view's tag, so
 * the listener can reach it through getTag(). Callers get dialogs that are already visible and are
 * responsible for dismissing them.
 */
package com.braberia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.waywardpoint.R;
import com.tool.FactoryTools;

public class MyProgressDialog {
	/**
	 * actionsheet头像拍摄界面
	 * @param context
	 * @param click1
	 * @param click2
	 */
	 public static Dialog MyUpdateShowDialog(Context context,View.OnClickListener click1,View.OnClickListener click2) {
		 // Inflated with a null parent, so the root's own layout attributes are dropped; the
		 // window size set below decides the width instead.
		 View view =  LayoutInflater.from(context).inflate(R.layout.myupdate_dialog, null);
		 final Dialog dialog = new Dialog(context);
		 // requestWindowFeature must come before setContentView, because Android rejects feature
		 // requests once content has been added.
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(view);
	     dialog.show();
	     Window dialogWindow=dialog.getWindow();
	     WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	     // Set after show() so it applies to the shown window: index 1 of the
	     // FactoryTools.getWindowManager array times 4/5 with integer division, e.g. 1080 gives
	     // 864, while the height wraps the content.
	     lp.width=FactoryTools.getWindowManager(context)[1]*4/5;
	     lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	     dialogWindow.setAttributes(lp);
	     BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.head);
		 TextView txt_head = (TextView) view.findViewById(R.id.tipTextView);
		 // click1 and click2 are attached as they are and neither receives the dialog, so the
		 // caller keeps the returned reference to dismiss it.
		 txt_head.setOnClickListener(click1);
		 txt_head= (TextView) view.findViewById(R.id.tipTextView1);
		 txt_head.setOnClickListener(click2);
		return dialog;
	}
	 /**
	  * 修改个人信息
	  * @param context
	  * @param msg
	  * @param bottemtxt
	  * @param hints
	  * @param click
	  * @return
	  */
	@SuppressLint("InflateParams")
	public static Dialog MyShowDialog(Context context,String msg,String bottemtxt,String hints,View.OnClickListener click) {
		View view = LayoutInflater.from(context).inflate(R.layout.personaldata_item, null);
		// The inflated root must be a LinearLayout with at least two children; its second child is
		// made visible here whatever its state in the layout.
		View lin = ((LinearLayout) view).getChildAt(1);lin.setVisibility(View.VISIBLE);//显示EditText
	    final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
		Window dialogWindow=dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Both sizes come from the same array: width is index 1 times 3/4 and height is index 0
		// times 2/7, each with integer division, e.g. 1080 and 1920 give 810 by 548.
		lp.width=FactoryTools.getWindowManager(context)[1]*3/4;
		lp.height=FactoryTools.getWindowManager(context)[0]*2/7;
		dialogWindow.setAttributes(lp);
		EditText tv = (EditText) view.findViewById(R.id.edi_nin);
		TextView txt_sub = (TextView) view.findViewById(R.id.txt_sub);
		TextView txt = (TextView) view.findViewById(R.id.tx_nins);
		txt.setText(msg);
		txt_sub.setText(bottemtxt);
		// If hints contains "请输入" it becomes greyed placeholder text; otherwise it is placed in
		// the field as an editable starting value. A null hints throws here.
		if(hints.indexOf("请输入")!=-1)
			tv.setHint(hints);
		else
			tv.setText(hints);
		// The EditText is attached to the submit view as its tag, so the click listener can read
		// the entered text through v.getTag().
		txt_sub.setTag(tv);
		txt_sub.setOnClickListener(click);
		return dialog;
	}
	/**
	 * 提示框
	 * @param context
	 * @param title
	 * @param click
	 * @param leftbol
	 * @return
	 */
	 public static Dialog MyUpdateShowDialog(Context context,String title,final View.OnClickListener click,Boolean leftbol) {
		 View view =  LayoutInflater.from(context).inflate(R.layout.myform_dialog, null);
		 final Dialog dialog = new Dialog(context);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(view);
	     dialog.show();
	     Window dialogWindow=dialog.getWindow();
	     WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	     lp.width=FactoryTools.getWindowManager(context)[1]*4/5;
	     lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	     dialogWindow.setAttributes(lp);
	     // Not cancelable: back and outside touches do nothing, so only the two buttons close this
	     // prompt.
	     dialog.setCancelable(false);
	     TextView txt_sub = (TextView) view.findViewById(R.id.txt_title);
	     txt_sub.setText(title);
	     TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		 TextView tipTextView1 = (TextView) view.findViewById(R.id.tipTextView1);
		 // leftbol picks which button carries the caller's action, and the other button just
		 // dismisses. A null Boolean fails here on unboxing.
		 if(leftbol){
			 // The dialog is the action button's tag, so click can dismiss it through v.getTag().
			 tipTextView.setTag(dialog);
			 tipTextView.setOnClickListener(click);
			 tipTextView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		 }else{
			 // In this branch the right button becomes the confirm action with white text and the
			 // left becomes cancel, with labels, colours and backgrounds swapped to match.
			 tipTextView1.setText("确定");
			 tipTextView1.setTextColor(Color.WHITE);
			 tipTextView1.setBackgroundResource(R.drawable.txtupdate1_shapes);
			 tipTextView.setText("取消");
			 tipTextView.setTextColor(context.getResources().getColor(R.color.reds));
			 tipTextView.setBackgroundResource(R.drawable.txtupdate2_shapes);
			 tipTextView1.setTag(dialog);
			 tipTextView1.setOnClickListener(click);
			 tipTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		 }
		return dialog;
	}
	/**
	 * 加载框
	 * @param context
	 * @param title
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Dialog MyLoadShowDialog(final Context context,String title) {
		// The content is built in code: a centred row holding a spinning image followed by an
		// optional caption.
		LinearLayout lin = new LinearLayout(context);
		lin.setGravity(Gravity.CENTER);
	    ImageView imag = new ImageView(context);
	    imag.setImageResource(R.drawable.load);
	    Animation hyperspaceJumpAnimation =AnimationUtils.loadAnimation(context, R.anim.loading_animation);
 		imag.startAnimation(hyperspaceJumpAnimation);
 		 lin.addView(imag);
 		// Read only after addView, because the LinearLayout assigns its own
 		// LinearLayout.LayoutParams then, so the cast holds and the object is non-null; changing
 		// its fields below resizes the image at layout time.
 		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imag.getLayoutParams();
 		TextView txt = new TextView(context);
	    txt.setTextSize(16);
		txt.setTextColor(context.getResources().getColor(R.color.grays));
		txt.setPadding(15, 0, 0, 0);
		txt.setText(title);
		  // The image is square: 40 dp beside a caption, or 50 dp when title is null and the
		  // caption is GONE and takes no space.
		  int pid = FactoryTools.dip2px(context, 40);
		  if(title==null){
			  txt.setVisibility(View.GONE);
			  pid = FactoryTools.dip2px(context, 50);
		  }
		  lp.height=pid;
		  lp.width=pid;
		lin.addView(txt);
		// setCancelable(false) blocks the default cancel, so the key listener below is what lets
		// the back key close this dialog.
		final Dialog dialog = new Dialog(context,R.style.Translucent_NoTitle);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag=false;
				// Back dismisses the dialog and is consumed by returning true; other keys return
				// false and go on to normal handling.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					flag=true;
				}
				return flag;
			}
		});
		dialog.setContentView(lin);
	    dialog.show();
		return dialog;
	}
	
	/**
	 * 加载框
	 * @param context
	 * @param title
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Dialog MyLoadShowDialog(final Context context,String title,TextView txts) {
		// Built the same way as the two-argument overload: a spinning image, an optional caption,
		// and a non-cancelable dialog that closes on back.
		LinearLayout lin = new LinearLayout(context);
		lin.setGravity(Gravity.CENTER);
	    ImageView imag = new ImageView(context);
	    imag.setImageResource(R.drawable.load);
	    Animation hyperspaceJumpAnimation =AnimationUtils.loadAnimation(context, R.anim.loading_animation);
 		imag.startAnimation(hyperspaceJumpAnimation);
 		 lin.addView(imag);
 		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imag.getLayoutParams();
 		TextView txt = new TextView(context);
	    txt.setTextSize(16);
		txt.setTextColor(context.getResources().getColor(R.color.grays));
		txt.setPadding(15, 0, 0, 0);
		txt.setText(title);
		  int pid = FactoryTools.dip2px(context, 40);
		  if(title==null){
			  txt.setVisibility(View.GONE);
			  pid = FactoryTools.dip2px(context, 50);
		  }
		  lp.height=pid;
		  lp.width=pid;
		lin.addView(txt);
		final Dialog dialog = new Dialog(context,R.style.Translucent_NoTitle);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag=false;
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					flag=true;
				}
				return flag;
			}
		});
		dialog.setContentView(lin);
	    dialog.show();
		return dialog;
	}
}
