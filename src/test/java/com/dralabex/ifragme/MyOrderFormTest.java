/*
 * Drives a logged-in member's order screens from the "我" tab under Robolectric: order list tabs,
 * payment, logistics, confirming receipt, details and after-sales. Before each test the shop stub
 * is reset and a saved login is written to the "login" preferences, so MainActivity logs in by
 * itself when it starts. Each test then clicks through real views and checks the texts that come
 * from the stub's seeded data. The push tests broadcast a push intent, read the notification the
 * app posts, and build the activity named by that notification's content intent, which is what a
 * tap on it would do. MainActivity's static fields (maplogin, orderid) outlive a single activity,
 * so tests clear or set them explicitly.
 */
package com.dralabex.ifragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralabex.homefragme.RaidersDetailsActivity;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushManager;
import com.tool.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, order details, after-sales, logistics and push messages, from the "我" tab of a logged-in member. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrderFormTest {
	/**
	 * One Application for the whole test; the preferences written through it are the ones
	 * MainActivity reads when it starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	@Before
	public void loggedIn() throws Exception {
		// Restores the seeded orders, so counts such as five orders in all and one per state hold
		// however earlier tests changed the data.
		shopstub.ShopStub.reset();
		// maplogin is static. Left over from an earlier test, it would satisfy the wait in this
		// method before this login had happened.
		MainActivity.maplogin = null;
		// The stored password is the MD5.md5crypt hash, not the plain text, because that is the
		// form the start-up login reads back.
		app.getSharedPreferences("login", 0).edit().putString("user", "13800000000")
				.putString("password", MD5.md5crypt("123456")).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() returns before the login answer arrives, so clicks made earlier would meet a
		// logged-out tab.
		Robo.waitFor(() -> MainActivity.maplogin != null);
	}

	/** Opens the order list from the "我" tab: 查看订单 (-1) or lin_bao2's 待付款 (0), 待发货 (2), 待收货 (4). */
	private MyOrderFormActivity orders(int bao, int rows) throws Exception {
		// A negative bao picks the "查看订单" row; any other value indexes into lin_bao2, so 2 opens
		// 待发货.
		View v = bao < 0 ? main.findViewById(R.id.rel_i1) : ((ViewGroup) main.findViewById(R.id.lin_bao2)).getChildAt(bao);
		v.performClick();
		MyOrderFormActivity a = Robo.next(main, MyOrderFormActivity.class);
		// Precedence makes this (children > 0) == (rows > 0): when rows is 0 the list must have no
		// rows laid out, and otherwise at least one row must already be drawn, so getChildAt(0) is
		// safe afterwards.
		Robo.waitFor(() -> list(a).getAdapter().getCount() == rows && list(a).getChildCount() > 0 == rows > 0);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.pullablelistview);
	}

	/**
	 * Throws if the id is missing or is not a TextView, so a wrong layout fails loudly.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsListTheOrdersOfEachStateWithTheirGoodsAndTotal() throws Exception {
		// The seed holds exactly one order waiting for shipment.
		MyOrderFormActivity a = orders(2, 1);
		View row = list(a).getChildAt(0);
		assertEquals("共1件商品 实付：¥89.00", text(row, R.id.txt_price));
		assertEquals("纸雕台灯", text(row, R.id.txt_title));
		// The pay button is hidden on an order that has already been paid.
		assertEquals(View.GONE, row.findViewById(R.id.txt_pay).getVisibility());
		((ViewGroup) a.findViewById(R.id.lin_tabs)).getChildAt(0).performClick();
		// Tab 0 lists all five seeded orders; its first row carries 3 goods.
		Robo.waitFor(() -> list(a).getAdapter().getCount() == 5);
		assertEquals("共3件商品 实付：¥128.00", text(list(a).getChildAt(0), R.id.txt_price));
	}

	@Test
	public void payingAnOrderFromToPayClosesTheOrderScreens() throws Exception {
		MyOrderFormActivity a = orders(0, 1);
		// Only the unpaid order's row shows txt_pay, and it opens the payment screen for that
		// order's amount.
		list(a).getChildAt(0).findViewById(R.id.txt_pay).performClick();
		OrderPayActivity pay = Robo.next(a, OrderPayActivity.class);
		assertEquals("¥138.00", text(pay.getWindow().getDecorView(), R.id.txt_price));
		// Picks the third payment row and submits; the submit brings up a password keypad in a
		// popup window.
		pay.findViewById(R.id.rel_i3).performClick();
		pay.findViewById(R.id.txt_zhifsend).performClick();
		ViewGroup keys = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		// Six presses fill the password, and the payment goes through without any further tap.
		for (int i = 0; i < 6; i++)
			((ViewGroup) keys.getChildAt(4)).getChildAt(1).performClick(); // the "8" key
		// A successful payment finishes both the payment screen and the order list that opened it.
		Robo.waitFor(pay::isFinishing);
		Robo.next(pay, OrderSuccessActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void shippedOrderShowsItsCourierAndTrackingNewestFirst() throws Exception {
		MyOrderFormActivity a = orders(4, 1);
		list(a).getChildAt(0).findViewById(R.id.txt_logistics).performClick();
		// The activity is built from the started intent instead of through Robo.next so the test
		// keeps the controller and can replay the lifecycle later.
		ActivityController<LogisticsViewActivity> c = Robolectric.buildActivity(LogisticsViewActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		LinearLayout track = (LinearLayout) c.get().findViewById(R.id.lin_addlogistcsv);
		Robo.waitFor(() -> track.getChildCount() == 3);
		assertEquals("快件正在派送中", text(track.getChildAt(0), R.id.txt_note));
		assertTrue(text(c.get().getWindow().getDecorView(), R.id.txt_logisticsComp).contains("SF1000000001"));
		// The courier's logo is checked by the drawable resource it was created from.
		assertEquals(R.drawable.logo_sf, shadowOf(((ImageView) c.get().findViewById(R.id.img_wu)).getDrawable()).getCreatedFromResId());
		// The old rows are cleared so that only a fresh load can bring the count back to 3; with
		// orderid at 0 the restart reloads tracking, and the wait also requires the loading dialog
		// to have closed.
		track.removeAllViews();
		MainActivity.orderid = 0; // back from an order paid on a goods page opened here: tracking loads again
		c.pause().stop().restart().start().resume();
		Robo.waitFor(() -> track.getChildCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logisticsOfAGoodWithoutAttributesShowsItsLine() throws Exception {
		// Edits the seed before any screen loads: the first line of the third order becomes good
		// 12 with portattr "-1", so that line has no attributes.
		Robo.reseed(d -> {
			JsonObject line = d.getAsJsonArray("orders").get(2).getAsJsonObject().getAsJsonArray("goods").get(0).getAsJsonObject();
			line.addProperty("goodid", 12);
			line.addProperty("portattr", "-1");
		});
		MyOrderFormActivity a = orders(4, 1);
		list(a).getChildAt(0).findViewById(R.id.txt_logistics).performClick();
		View goods = ((ViewGroup) Robo.next(a, LogisticsViewActivity.class).findViewById(R.id.lin_lisbrand)).getChildAt(0);
		assertEquals("木质书签", text(goods, R.id.txt_title));
		// With no attributes the colour and size text stays empty.
		assertEquals("", text(goods, R.id.txt_colorsize));
	}

	@Test
	public void aCourierTheAppDoesNotKnowIsSaid() throws Exception {
		// The full list, whose first order uses a courier the app has no mapping for.
		MyOrderFormActivity a = orders(-1, 5);
		list(a).getChildAt(0).findViewById(R.id.txt_logistics).performClick(); // 德邦物流
		Robo.next(a, LogisticsViewActivity.class);
		assertEquals("快递信息无法获取", ShadowToast.getTextOfLatestToast());
		// The loading dialog is closed even though the tracking could not be fetched.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void confirmingReceiptMovesTheOrderOutOfToReceive() throws Exception {
		MyOrderFormActivity a = orders(4, 1);
		// The confirm dialog's tipTextView is its accept button; once receipt is confirmed the
		// order leaves 待收货, the list empties and the app toasts that it has no orders.
		list(a).getChildAt(0).findViewById(R.id.txt_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView).performClick();
		Robo.waitFor(() -> list(a).getAdapter().getCount() == 0);
		assertEquals("暂无订单", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the first order of the full list and waits until both of its goods are drawn, so the
	 * callers' text checks see loaded data.
	 */
	private OrderDetailsActivity details() throws Exception {
		MyOrderFormActivity a = orders(-1, 5);
		list(a).performItemClick(list(a).getChildAt(0), 0, 0);
		OrderDetailsActivity d = Robo.next(a, OrderDetailsActivity.class);
		Robo.waitFor(() -> ((ViewGroup) d.findViewById(R.id.lin_goods)).getChildCount() == 2);
		return d;
	}

	@Test
	public void anOrderRowOpensItsDetails() throws Exception {
		View d = details().getWindow().getDecorView();
		assertTrue(text(d, R.id.txt_address).contains("文三路1号"));
		// A full-width space separates the order number from the state.
		assertEquals("订单号：WP2024030600006　已完成", text(d, R.id.txt_orderstate));
		// A completed order offers a return or exchange.
		assertEquals("申请退换货", text(d, R.id.txt_tuikuan));
	}

	@Test
	public void afterSalesRefusesAnEmptyReasonAndTheShopKeepsTheRequest() throws Exception {
		OrderDetailsActivity d = details();
		d.findViewById(R.id.txt_tuikuan).performClick();
		CustomerServiceActivity2 cs = Robo.next(d, CustomerServiceActivity2.class);
		Robo.waitFor(() -> ((ViewGroup) cs.findViewById(R.id.lin_goods)).getChildCount() == 1);
		// A send with no reason is refused with a toast, and the screen stays open.
		cs.findViewById(R.id.txt_send).performClick();
		assertEquals("请填写退换货原因", ShadowToast.getTextOfLatestToast());
		// Picks exchange over return. The later wait then reads the request back as the shop
		// stored it, with its state and reason.
		cs.findViewById(R.id.rb_huan).performClick();
		((EditText) cs.findViewById(R.id.edit_reason)).setText("颜色不喜欢");
		cs.findViewById(R.id.txt_send).performClick();
		Robo.waitFor(() -> text(cs.getWindow().getDecorView(), R.id.txt_service).equals("换货申请：审核中\n原因：颜色不喜欢"));
	}

	/** Delivers a push as the push service does and opens the notification it posts. */
	private <T extends Activity> T push(String title, String content, Class<T> opens) throws Exception {
		// setPackage sends the push broadcast only to this app's receivers.
		Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
		app.sendBroadcast(push.putExtra("title", title).putExtra("content", content));
		Robo.waitFor(() -> true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first notification, which is why a caller that pushes twice cancels the
		// earlier one in between.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		// The saved intent is what the notification would fire. The test asserts which activity it
		// targets and then builds that activity from it.
		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(opens.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(opens, opened).setup().get();
	}

	@Test
	public void deliveryPushOpensItsOwnOrderAfterANewerOne() throws Exception {
		push("发货通知", "{\"orderid\":\"2\",\"title\":\"您的订单已发货\"}", OrderDetailsActivity.class);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Keeps the first notification's intent. After a newer push for order 3, it must still
		// open order 2, so each notification carries its own orderid.
		Notification older = shadowOf(nm).getAllNotifications().get(0);
		nm.cancelAll();
		OrderDetailsActivity d = push("发货通知", "{\"orderid\":\"3\",\"title\":\"您的订单已发货\"}", OrderDetailsActivity.class);
		Robo.waitFor(() -> text(d.getWindow().getDecorView(), R.id.txt_orderstate).contains("WP2024030300003"));
		OrderDetailsActivity first = Robolectric.buildActivity(OrderDetailsActivity.class,
				shadowOf(older.contentIntent).getSavedIntent()).setup().get();
		Robo.waitFor(() -> text(first.getWindow().getDecorView(), R.id.txt_orderstate).contains("WP2024030200002"));
	}

	@Test
	public void returnExchangePushOpensTheGoodsRequest() throws Exception {
		// A good_id payload opens the after-sales screen for that good.
		CustomerServiceActivity2 cs = push("退换货消息", "{\"good_id\":\"301\",\"title\":\"退换货已受理\"}",
				CustomerServiceActivity2.class);
		Robo.waitFor(() -> text(cs.getWindow().getDecorView(), R.id.txt_title).equals("星空投影灯"));
	}

	@Test
	public void activityPushOpensTheActivity() throws Exception {
		RaidersDetailsActivity r = push("活动通知", "{\"activityid\":\"1\",\"title\":\"春日花礼\"}", RaidersDetailsActivity.class);
		Robo.waitFor(() -> text(r.getWindow().getDecorView(), R.id.activity_title).equals("春日花礼"));
	}

	private String pushAccount() {
		// Null means no push account is registered.
		return app.getSharedPreferences("xg_push", 0).getString("account", null);
	}

	@Test
	public void passwordChangePushLogsTheMemberOut() throws Exception {
		// Registers an account first, so that dropping it on logout can be seen.
		XGPushManager.registerPush(app, "rxd1", null);
		// A password-change push with empty content logs the member out without any user action.
		app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
				.putExtra("title", "密码修改通知").putExtra("content", ""));
		Robo.waitFor(() -> MainActivity.maplogin == null);
		assertEquals(null, pushAccount());
		// The stored password is emptied rather than removed.
		assertEquals("", app.getSharedPreferences("login", 0).getString("password", null));
		assertEquals(View.VISIBLE, main.lin_closelogin.getVisibility());
	}

	@Test
	public void loggingInRegistersThePushAccountAndLoggingOutDropsIt() throws Exception {
		// Child 2 of the login bar opens the login screen.
		main.lin_closelogin.getChildAt(2).performClick();
		LoginActivity login = Robo.next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.edit_user)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
		login.findViewById(R.id.but_login).performClick();
		// Logging in registers the push account; rel_i9 then logs out through its confirm dialog,
		// which drops the account.
		Robo.waitFor(() -> "rxd1".equals(pushAccount()));
		main.findViewById(R.id.rel_i9).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView).performClick();
		assertEquals(null, pushAccount());
	}
}
