/*
 * Builds the account tab of MainActivity. onCreateView inflates the layout and routes every row
 * and order/status cell to one click listener keyed by an integer code. If a password is saved it
 * logs in again in the background, then refreshes the logged-in view and checks the remote
 * version. Login state sits in static fields shared with other classes: MainActivity.maplogin
 * (null means logged out), MainActivity.mapobject (persisted to MainActivity.path), and the static
 * fa and messageLayout, so getRefLogin and get6itemCount depend on onCreateView having run.
 * HttpUtils hands each reply string to a Handler, which updates the views.
 */
package com.dralabex.waywardpoint;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.homefragme.ListLogActivity;
import com.dralabex.ifragme.AboutActivity;
import com.dralabex.ifragme.BadyStateActivity;
import com.dralabex.ifragme.FeedbackActivity;
import com.dralabex.ifragme.ListAddresseeActivity;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.ifragme.MyAccountActivity;
import com.dralabex.ifragme.MyOrderFormActivity;
import com.dralabex.ifragme.PasswordUpdateActivity;
import com.dralabex.ifragme.PersonalDataActivity;
import com.dralabex.registered.RegisteredActivity1;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tool.ApkUpdate;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.ImageLoader;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ShowToast")
public class IFragment extends Fragment {
	/**
	 * Comma-split fields of the last version reply that differed from the installed version; index
	 * 1 is what ApkUpdate receives once the user accepts the update dialog.
	 */
	private String[] JsonVersion = null;
	private TextView txt_updates;
	/**
	 * True only while a check started from row 4 is pending, so the "no new version" toast appears
	 * for manual checks but not for the automatic check in onCreateView.
	 */
	private boolean bolVersion = false;
	/**
	 * Update prompt, kept in a field so its cancel button can dismiss it.
	 */
	private Dialog dig;

	/**
	 * Host activity held statically so the static methods can reach it; onCreateView sets it by
	 * casting getActivity(), so the fragment must live inside MainActivity.
	 */
	public static MainActivity fa;
	/**
	 * Root of the most recently inflated layout; the static methods find their views through it.
	 */
	static View messageLayout;
	/**
	 * The "login" preferences file holds "user" and "password"; a blank password means no
	 * automatic login.
	 */
	private static SharedPreferences preferences;// 记住密码uesername，password
	private SharedPreferences.Editor editor;
	public static ImageView img_heads;
	public static TextView txt_nin;
	private ImageLoader imgload = new ImageLoader();
	private BitmapUtils bitmapUtils = null;
	/**
	 * Loading dialog shared across instances, created on first visibility and dismissed when the
	 * 6itemcount reply arrives.
	 */
	static Dialog MyLoadDialog;

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fa = (MainActivity) getActivity();
		bitmapUtils = new BitmapUtils(fa);
		preferences = fa.getSharedPreferences("login", Context.MODE_PRIVATE);
		editor = preferences.edit();

		messageLayout = inflater.inflate(R.layout.fragment_i, container, false);

		TextView txt_logins = (TextView) messageLayout
				.findViewById(R.id.txt_logins);
		TextView txt_reg = (TextView) messageLayout.findViewById(R.id.txt_reg);

		messageLayout.findViewById(R.id.rel_i1).setOnClickListener(
				new MyOnclickLinstener(1));
		messageLayout.findViewById(R.id.rel_i2).setOnClickListener(
				new MyOnclickLinstener(2));
		messageLayout.findViewById(R.id.rel_i3).setOnClickListener(
				new MyOnclickLinstener(3));
		messageLayout.findViewById(R.id.rel_i4).setOnClickListener(
				new MyOnclickLinstener(4));
		messageLayout.findViewById(R.id.rel_i5).setOnClickListener(
				new MyOnclickLinstener(5));
		messageLayout.findViewById(R.id.rel_i6).setOnClickListener(
				new MyOnclickLinstener(6));
		messageLayout.findViewById(R.id.rel_i7).setOnClickListener(
				new MyOnclickLinstener(7));
		messageLayout.findViewById(R.id.rel_i8).setOnClickListener(
				new MyOnclickLinstener(8));
		messageLayout.findViewById(R.id.rel_i9).setOnClickListener(
				new MyOnclickLinstener(9));
		messageLayout.findViewById(R.id.rel_i12).setOnClickListener(
				new MyOnclickLinstener(12));
		txt_logins.setOnClickListener(new MyOnclickLinstener(10));
		txt_reg.setOnClickListener(new MyOnclickLinstener(11));

		txt_updates = (TextView) messageLayout.findViewById(R.id.txt_updates);
		// Shows the installed version until getJanUpdate's reply possibly replaces it.
		txt_updates.setText("（已是最新版本V" + FactoryTools.getVersion(fa) + "）");
		// Only a non-blank saved password starts the background login. Its reply arrives later, so
		// getRefLogin below first works with whatever maplogin holds now.
		if (!preferences.getString("password", "").trim().equals("")) {
			getMangLogin(preferences.getString("user", "").trim(),
					preferences.getString("password", "").trim());
		}
		img_heads = (ImageView) messageLayout.findViewById(R.id.img_heads);
		img_heads.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fa, PersonalDataActivity.class);
				fa.startActivity(intent);
			}
		});
		messageLayout.findViewById(R.id.txt_she).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(fa, PersonalDataActivity.class);
						fa.startActivity(intent);
					}
				});
		// Wires the two status rows before login state and version are refreshed.
		InitBaoView();
		getRefLogin();
		getJanUpdate();
		return messageLayout;
	}

	/**
	 * Only children 0, 2 and 4 of each row get listeners; odd-index children get none. Codes 24 to
	 * 26 open BadyStateActivity with indexclass 1 to 3, and codes 27 to 29 open
	 * MyOrderFormActivity with selectindex 1 to 3.
	 */
	private void InitBaoView() {
		LinearLayout lin_bao1 = (LinearLayout) messageLayout
				.findViewById(R.id.lin_bao1);
		lin_bao1.getChildAt(0).setOnClickListener(new MyOnclickLinstener(24));
		lin_bao1.getChildAt(2).setOnClickListener(new MyOnclickLinstener(25));
		lin_bao1.getChildAt(4).setOnClickListener(new MyOnclickLinstener(26));
		LinearLayout lin_bao2 = (LinearLayout) messageLayout
				.findViewById(R.id.lin_bao2);
		lin_bao2.getChildAt(0).setOnClickListener(new MyOnclickLinstener(27));
		lin_bao2.getChildAt(2).setOnClickListener(new MyOnclickLinstener(28));
		lin_bao2.getChildAt(4).setOnClickListener(new MyOnclickLinstener(29));
	}
/**
 * 获取登陆后刷新数据的相关方法，推送机制
 */
	public static void getRefLogin() {

		// Logged out: hides the nickname, jumps the pager to page 0, reloads the shopping bag,
		// unregisters push and shows lin_closelogin.
		if (MainActivity.maplogin == null) {
			messageLayout.findViewById(R.id.txt_nin).setVisibility(View.GONE);
			fa.mPager.setCurrentItem(0);
			ShoppingBagFragment.sfa.getLoadDate();
			XGPushManager.unregisterPush(fa);
			fa.lin_closelogin.setVisibility(View.VISIBLE);
		} else {
			// Reloads the login map from the "登录" entry of mapobject, so a caller must store it
			// there first, as getMangLogin does before setting maplogin.
			MainActivity.maplogin = (Map<String, String>) MainActivity.mapobject
					.get("登录");
			fa.lin_closelogin.setVisibility(View.GONE);
			// The push account is "rxd" followed by memberid; memberid 42 gives "rxd42". Success
			// is ignored, and a failure shows the error code and message.
			XGPushManager.registerPush(fa.getApplicationContext(), "rxd"
					+ MainActivity.maplogin.get("memberid"),
					new XGIOperateCallback() {

						@Override
						public void onSuccess(Object data, int flag) {
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							Toast.makeText(
									fa.getApplicationContext(),
									"注册失败，错误码：" + errCode + ",错误信息：" + msg,
									Toast.LENGTH_SHORT).show();
						}
					});
			messageLayout.findViewById(R.id.txt_nin)
					.setVisibility(View.VISIBLE);

			// The avatar comes from the bytes cached under "head". When they yield no bitmap, the
			// current image stays; otherwise it is rounded with radius 360.
			Bitmap bit = FactoryTools.getbitmap((byte[]) MainActivity.mapobject
					.get("head"));
			if (bit != null) {
				img_heads.setImageBitmap(ImageLoader.toRoundCorner(bit, 360));
			}
			// txt_nin is assigned only here; getMangLogin's reply handler writes the nickname
			// through it.
			txt_nin = (TextView) messageLayout.findViewById(R.id.txt_nin);
			txt_nin.setText(MainActivity.maplogin.get("nickname"));
			ShoppingBagFragment.sfa.getLoadDate();
		}
	}

	/**
	 * Fetches a remote text file by GET. The reply is either an error marker ("exception" or
	 * "exceptions") or a comma-separated line whose first field is a version name.
	 */
	private void getJanUpdate() {
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					String json = msg.obj.toString();
					if (json.equals("exception")) {
						Toast.makeText(fa.getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
					} else if (json.equals("exceptions")) {
						Toast.makeText(fa.getApplicationContext(),
								R.string.exceptions, Toast.LENGTH_SHORT).show();
					} else {
						// A reply of "1.3,x" against installed "1.2" turns the label red as
						// "（有新版本V1.3）", keeps the fields and opens the update dialog. The test is
						// plain string inequality, so any mismatch counts as new, not only a
						// higher number.
						String jsons[] = json.split(",");
						if (!jsons[0].trim().equals(
								FactoryTools.getVersion(fa))) {
							txt_updates.setTextColor(Color.RED);
							txt_updates.setText("（有新版本V" + jsons[0] + "）");
							JsonVersion = jsons;
							getApkUpdate();
							// Cleared on both outcomes so later automatic checks stay silent.
							bolVersion = false;
						} else {
							txt_updates.setText("（已是最新版本V"
									+ FactoryTools.getVersion(fa) + "）");
							if (bolVersion) {
								Toast.makeText(fa.getApplicationContext(),
										"暂无新版本", Toast.LENGTH_SHORT).show();
								bolVersion = false;
							}
						}
					}

				} catch (Exception e) {
					// An empty reply or any parsing error ends here with the generic error toast.
					Toast.makeText(fa.getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
			};
		};
		HttpUtils.sendGetMessage(null,
				"http://app.example:7070/app/WaywardPointAppjson.txt",
				mHandler, fa);
	}

	/**
	 * One listener class serves every clickable view; typeindex picks the branch, and codes with
	 * no case do nothing.
	 */
	private class MyOnclickLinstener implements OnClickListener {
		private int typeindex = 0;

		public MyOnclickLinstener(int typeindex) {
			this.typeindex = typeindex;
		}

		/**
		 * Held per listener instance so the logout confirm callback can cancel the dialog it
		 * belongs to.
		 */
		private Dialog diglog = null;

		@Override
		public void onClick(View v) {
			switch (typeindex) {
			case 1:
				// 查看订单
				 Intent intent = new Intent(fa,
				 MyOrderFormActivity.class);
				 // selectindex 0 opens the order list on its first tab; codes 27 to 29 pass 1 to
				 // 3.
				 intent.putExtra("selectindex", 0);
				 fa.startActivity(intent);
				 fa.overridePendingTransition(R.anim.push_out_right,
				 R.anim.push_out_left);
				break;
			case 2:
				// 跳到收件人地址
				 Intent intent2 = new Intent(fa,
				 ListAddresseeActivity.class);
				 fa.startActivity(intent2);
				 fa.overridePendingTransition(R.anim.push_out_right,
				 R.anim.push_out_left);
				break;
			case 3:
				// 跳到我的账户
				 Intent intent3 = new Intent(fa, MyAccountActivity.class);
				 fa.startActivity(intent3);
				 fa.overridePendingTransition(R.anim.push_out_right,
				 R.anim.push_out_left);
				break;
			case 4:
				// 跳到检查版本更新
				bolVersion = true;
				getJanUpdate();
				Toast.makeText(fa.getApplicationContext(), "版本检测中...",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 跳到清除缓存
				bitmapUtils.clearDiskCache();
				Toast.makeText(fa.getApplicationContext(), "缓存已清除",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// 跳到意见反馈
				 Intent intent6 = new Intent(fa,
				 FeedbackActivity.class);
				 fa.startActivity(intent6);
				 fa.overridePendingTransition(R.anim.push_out_right,
				 R.anim.push_out_left);
				break;
			case 7:
				// 跳到关于我们
				 Intent intent7 = new Intent(fa,
				 AboutActivity.class);
				 fa.startActivity(intent7);
				 fa.overridePendingTransition(R.anim.push_out_right,
				 R.anim.push_out_left);
				break;
			case 8:
				// 跳到修改密码
				 Intent intent8 = new Intent(fa,
				 PasswordUpdateActivity.class);
				 fa.startActivity(intent8);
				 fa.overridePendingTransition(R.anim.push_out_right,
				 R.anim.push_out_left);
				break;
			case 9:
				// 注销登录

				diglog = MyProgressDialog.MyUpdateShowDialog(fa, "您确定要注销登录吗？",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Logout order: close the dialog, open the login screen, blank the
								// saved password so the next onCreateView skips auto-login, null
								// maplogin, and let getRefLogin switch the view to logged-out. The
								// saved user name is kept.
								diglog.cancel();
								Intent intent = new Intent(fa,
						                LoginActivity.class);
								fa.startActivity(intent);
								editor.putString("password", "");
								editor.commit();
								MainActivity.maplogin = null;
								IFragment.getRefLogin();
							}
						},true);
				diglog.show();
				break;
			case 10:
				// 跳到登陆页面
				 Intent intent10 = new Intent(fa,
				 LoginActivity.class);
				 fa.startActivity(intent10);
				break;
			case 11:
				// 跳到注册页面
				LoginActivity.phones = "注册";
				Intent intent11 = new Intent(fa, RegisteredActivity1.class);
				fa.startActivity(intent11);

				break;
			case 12:
				// 浏览历史
				Intent intent12 = new Intent(fa, ListLogActivity.class);
				fa.startActivity(intent12);
				fa.overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
				break;
			case 24:
				// 宝宝状态，类别1
				Intent intent24 = new Intent(fa, BadyStateActivity.class);
				intent24.putExtra("indexclass", 1);
				fa.startActivity(intent24);
				fa.overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
				break;
			case 25:
				// 宝宝状态，类别2
				Intent intent25 = new Intent(fa, BadyStateActivity.class);
				intent25.putExtra("indexclass", 2);
				fa.startActivity(intent25);
				fa.overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
				break;
			case 26:
				// 宝宝状态，类别3
				Intent intent26 = new Intent(fa, BadyStateActivity.class);
				intent26.putExtra("indexclass", 3);
				fa.startActivity(intent26);
				fa.overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
				break;
			case 27:
				// 待付款
				Intent intent27 = new Intent(fa, MyOrderFormActivity.class);
				intent27.putExtra("selectindex", 1);
				fa.startActivity(intent27);
				fa.overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
				break;
			case 28:
				// 待发货
				Intent intent28 = new Intent(fa, MyOrderFormActivity.class);
				intent28.putExtra("selectindex", 2);
				fa.startActivity(intent28);
				fa.overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
				break;
			case 29:
				// 待收货
				Intent intent29 = new Intent(fa, MyOrderFormActivity.class);
				intent29.putExtra("selectindex", 3);
				fa.startActivity(intent29);
				fa.overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
				break;
			}
		}

	}

	/**
	 * The confirm button hands JsonVersion[1] to ApkUpdate and starts it without closing the
	 * dialog; the other button only dismisses it. JsonVersion must already be set, which the
	 * version handler does just before calling this.
	 */
	private void getApkUpdate() {

		dig = MyProgressDialog.MyUpdateShowDialog(fa, new OnClickListener() {

			@Override
			public void onClick(View v) {
				ApkUpdate yiyiup = new ApkUpdate(JsonVersion[1], fa);
				yiyiup.setStart();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dig.dismiss();
			}
		});
		dig.show();
	}
/**
 * 获取个人中心的数据
 */
	public static void get6itemCount() {

		// Does nothing while logged out, and the loading dialog is then never dismissed here.
		if (MainActivity.maplogin != null) {
			final Gson gson = new Gson();
			@SuppressLint("HandlerLeak")
			Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {

					try {
						// Dismissed before parsing, so a bad reply still closes the loading
						// dialog.
						if (MyLoadDialog != null) {
							MyLoadDialog.dismiss();
						}
						String json = (String) msg.obj;
						// The reply must be a flat JSON object of strings. Keys good, brand,
						// footmark and order1 to order3 fill the six cells as count, newline,
						// label, and a missing key prints "null".
						Map<String, String> pagedata = gson.fromJson(json,
								new TypeToken<Map<String, String>>() {
								}.getType());
						((TextView) messageLayout
								.findViewById(R.id.txt_orderstate1))
								.setText(pagedata.get("good") + "\n收藏的宝贝");
						((TextView) messageLayout
								.findViewById(R.id.txt_orderstate2))
								.setText(pagedata.get("brand") + "\n关注的品牌");
						((TextView) messageLayout
								.findViewById(R.id.txt_orderstate3))
								.setText(pagedata.get("footmark") + "\n我的足迹");
						((TextView) messageLayout
								.findViewById(R.id.txt_orderstate4))
								.setText(pagedata.get("order1") + "\n待付款");
						((TextView) messageLayout
								.findViewById(R.id.txt_orderstate5))
								.setText(pagedata.get("order2") + "\n待发货");
						((TextView) messageLayout
								.findViewById(R.id.txt_orderstate6))
								.setText(pagedata.get("order3") + "\n待收货");
					} catch (Exception e) {
						Toast.makeText(fa.getApplicationContext(),
								R.string.exceptions, Toast.LENGTH_SHORT).show();
					}

					super.handleMessage(msg);
				};
			};
			Map<String, String> parms = new HashMap<String, String>();
			// memberid from the login map is the only parameter.
			parms.put("memberid", MainActivity.maplogin.get("memberid"));
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "member/6itemcount",
					mHandler, fa);
		}
	}

	/**
	 * Posts the saved mobile number and password to member/login; everything after that happens in
	 * the reply handler.
	 */
	private void getMangLogin(final String txt_user, final String txt_pwd) {
		final Gson gson = new Gson();
		// Runs on the thread that created it, with the bitmap from the worker thread. It caches
		// the bytes under "head", writes mapobject to MainActivity.path and shows the rounded
		// avatar.
		final Handler handhead = new Handler() {
			public void handleMessage(android.os.Message msg) {

				MainActivity.mapobject.put("head",
						FactoryTools.getbyte((Bitmap) msg.obj));
				FactoryTools.getWriteObject(MainActivity.mapobject,
						MainActivity.path);
				img_heads.setImageBitmap(ImageLoader.toRoundCorner(
						((Bitmap) msg.obj), 360));
				super.handleMessage(msg);
			};
		};
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				try {
					String result = msg.obj.toString();
					// Only the "exception" marker is tested here; any other non-JSON reply fails
					// in fromJson and reaches the catch.
					if (result.equals("exception")) {
						Toast.makeText(fa.getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					final Map<String, String> mapjson = gson.fromJson(result,
							new TypeToken<Map<String, String>>() {
							}.getType());

					// A non-empty "error" means the saved password was rejected: clear it, open
					// the login screen and switch the view to logged-out. A reply with no "error"
					// key throws and lands in the catch.
					if (!mapjson.get("error").equals("")) {
						Toast.makeText(fa.getApplicationContext(),
								"密码错误，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(fa, LoginActivity.class);
						fa.startActivity(intent);
						editor.putString("password", "");
						editor.commit();
						MainActivity.maplogin = null;
						getRefLogin();
						return;
					}

					// A missing or empty head leaves the avatar unchanged; otherwise the image is
					// fetched on a new thread and delivered through handhead.
					if (mapjson.get("head") == null
							|| mapjson.get("head").length() == 0) {

					} else {

						new Thread() {
							public void run() {
								Message msg = new Message();
								msg.obj = imgload.loadImageFromInternet(mapjson
										.get("head"));
								handhead.sendMessage(msg);
								interrupt();
							}
						}.start();
					}

					// On success the credentials are saved again and the reply is stored under
					// "登录" and written to disk before maplogin is set. getRefLogin is not called
					// here, so push registration waits for its next call.
					editor.putString("user", txt_user);
					editor.putString("password", txt_pwd);
					editor.commit();
					MainActivity.mapobject.put("登录", mapjson);
					FactoryTools.getWriteObject(MainActivity.mapobject, MainActivity.path);
					MainActivity.maplogin = mapjson;
					// Writes through the txt_nin view that getRefLogin assigned.
					txt_nin.setText(mapjson.get("nickname"));

				} catch (Exception e) {
					Toast.makeText(fa.getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				super.handleMessage(msg);
			};
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("mobile", txt_user);
		parms.put("password", txt_pwd);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/login",
				handler, fa);

	}

	/**
	 * The loading dialog is built the first time this fragment becomes visible and is reused
	 * afterwards, because the field is static. It is not shown here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (MyLoadDialog == null) {
				MyLoadDialog = MyProgressDialog.MyLoadShowDialog(fa, null);
			}
		}
	}

}
