/*
 * Drives orders end to end under Robolectric and checks each result against the shop's HTTP API
 * through api(). Goods reach ConfirmOrderActivity either from the shopping bag or from a goods
 * page's buy-now popup. Submitting opens OrderPayActivity with a "maporder" map, which is then
 * paid from the balance, by WeChat or by Alipay. The tests share static state on MainActivity
 * (maplogin, mapobject, orderid) and on the two payment SDK classes, so seed() restores all of it
 * before every test. Helpers build activities directly with the extras the app passes (mapbrand,
 * mapdata, maporder) instead of clicking through every screen.
 */
package com.dralabex.ifragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.ShoppingBagFragment;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfirmOrderPayTest {

	@Before
	public void seed() {
		// ShopStub.reset restores the shop's seeded data, so the balances, addresses and order
		// counts asserted below start from the same values in every test.
		shopstub.ShopStub.reset();
		// A paid online payment sets orderid to 0, which the paid test waits for, so starting at
		// -1 lets a test tell whether a payment completed.
		MainActivity.orderid = -1;
		// Both SDKs start unpaid, so online payment ends unpaid unless a test sets its flag to
		// true.
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
		// Also sets maplogin, which api() reads for its default memberid, so it must run before
		// any api call.
		login("1");
	}

	@Test
	public void bagOrderTakesTheSelectedGoodsOutOfTheBagAndOpensPay() throws Exception {
		MainActivity main = main();
		((GridView) main.findViewById(R.id.grid_views)).performItemClick(null, 3, 3);
		View bagView = MainActivity.sbf.getView();
		// The bag list loads asynchronously, so the test waits for both rows before selecting;
		// clicking earlier would select nothing.
		Robo.waitFor(() -> ((ListView) bagView.findViewById(R.id.pullablelistview)).getChildCount() == 2);
		bagView.findViewById(R.id.img_selsect).performClick();
		bagView.findViewById(R.id.txt_suan).performClick();
		ConfirmOrderActivity confirm = Robo.next(main, ConfirmOrderActivity.class);
		// The addressee line fills in only after the address request returns, so the test waits
		// for it before reading counts and totals.
		Robo.waitFor(() -> text(confirm, R.id.txt_addressee).equals("收货人：任小点  13800000000"));
		assertEquals(3, ((LinearLayout) confirm.findViewById(R.id.lin_badys)).getChildCount());
		assertEquals("合计：¥127.00", text(confirm, R.id.txt_price));
		// submit returns the map that OrderPayActivity received, so the asserts below check what
		// the pay screen was given.
		Map<String, String> order = submit(confirm);
		assertEquals("127.00", order.get("strprice"));
		// The order number is "WP" followed by exactly 13 digits.
		assertTrue(order.get("ordernumber").matches("WP\\d{13}"));
		assertNull(order.get("state"));
		// Ordered goods leave the bag asynchronously, so the test ends only once the bag's page
		// data is empty.
		Robo.waitFor(() -> ShoppingBagFragment.sfa.pagedata.data.isEmpty());
	}

	@Test
	public void buyNowOrdersTheChosenAttributeAndCount() throws Exception {
		BabyDetailsActivity baby = goodsPage("1");
		baby.findViewById(R.id.txt_goumai).performClick();
		// The buy-now button opens a PopupWindow, and the shadow application hands back the latest
		// one.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// click searches the whole flow layout and clicks the attribute label with that text.
		click(pop.findViewById(R.id.flow_category), "胡桃木");
		// One press of txt_jia raises the count from 1 to 2, shown as ×2 below; txt_sub then
		// confirms and starts ConfirmOrderActivity.
		pop.findViewById(R.id.txt_jia).performClick();
		pop.findViewById(R.id.txt_sub).performClick();
		ConfirmOrderActivity confirm = Robo.next(baby, ConfirmOrderActivity.class);
		// The goods row checked here is child 1 of lin_badys.
		View item = ((LinearLayout) confirm.findViewById(R.id.lin_badys)).getChildAt(1);
		assertEquals("胡桃木", ((TextView) item.findViewById(R.id.txt_colorsize)).getText().toString());
		assertEquals("×2", ((TextView) item.findViewById(R.id.txt_badycount)).getText().toString());
		// 276.00 for a count of 2 means 138.00 each for the chosen attribute.
		assertEquals("合计：¥276.00", text(confirm, R.id.txt_price));
		Robo.waitFor(() -> text(confirm, R.id.txt_addressee).startsWith("收货人"));
		assertEquals("276.00", submit(confirm).get("strprice"));
	}

	@Test
	public void buyNowOfAGoodWithoutAttributesInARunningActivityTakesTheActivityPrice() throws Exception {
		// reseed edits the seeded JSON before the screens load it.
		Robo.reseed(d -> {
			// Index 11 of the goods array is the good that goodsPage("12") opens.
			JsonObject g = d.getAsJsonArray("goods").get(11).getAsJsonObject();// 木质书签
			g.addProperty("activityid", 1);
			// The stock map is keyed "-1", the same value buyNow passes as portattr for this good.
			g.add("stock", JsonParser.parseString("{\"-1\":[30,58,48]}"));
		});
		BabyDetailsActivity baby = goodsPage("12");
		baby.findViewById(R.id.txt_goumai).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup shows 48.00 and not the 29.00 that buyNow passes as p_price for this good, so
		// the running activity's price wins.
		assertEquals("￥48.00", ((TextView) pop.findViewById(R.id.txt_popprice)).getText().toString());
		pop.findViewById(R.id.txt_sub).performClick();
		// The good has no attribute to choose, so confirming at once orders one at that price.
		assertEquals("合计：¥48.00", text(Robo.next(baby, ConfirmOrderActivity.class), R.id.txt_price));
	}

	@Test
	public void addressesAreAddedDeletedAndChosenAndNoneRefusesTheOrder() throws Exception {
		// Replaces seed's member 1 with member 2, who starts without an address.
		login("2");
		ConfirmOrderActivity confirm = buyNow();
		Robo.waitFor(() -> text(confirm, R.id.txt_addressee).equals("请添加收货地址"));
		// Without an address, submitting only shows a toast and opens no pay screen.
		confirm.findViewById(R.id.txt_sub).performClick();
		assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
		confirm.findViewById(R.id.lin_address).performClick();
		// The request intent is peeked before Robo.next takes it, because receiveResult below
		// needs that same intent to route the result back.
		Intent request = shadowOf(confirm).peekNextStartedActivityForResult().intent;
		ListAddresseeActivity list = Robo.next(confirm, ListAddresseeActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.list_address);
		list.findViewById(R.id.txt_sub).performClick();
		// Empty fields are refused before any row is added.
		assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
		add(list, "张三", "13900000001", "北京市朝阳区1号");
		Robo.waitFor(() -> rows.getChildCount() == 1);
		add(list, "李四", "13900000002", "上海市浦东新区2号");
		Robo.waitFor(() -> rows.getChildCount() == 2);
		// The first address added becomes the default.
		assertEquals("默认地址", text(rows.getChildAt(0), R.id.txt_default));
		rows.getChildAt(0).findViewById(R.id.txt_delete).performClick();
		// Deleting asks for confirmation, and tipTextView in the dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView).performClick();
		// Once the default is deleted, the address left becomes the new default; the test waits
		// for both the shorter list and the label.
		Robo.waitFor(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.txt_default).equals("默认地址"));
		assertEquals("李四  13900000002", text(rows.getChildAt(0), R.id.txt_addressee));
		// Choosing a row finishes the list with RESULT_OK, and its result intent is handed to
		// confirm by receiveResult.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("上海市浦东新区2号", text(confirm, R.id.txt_address));
		// submit asserts that the pay screen opens, so the chosen address lets the order through.
		submit(confirm);
	}

	@Test
	public void balancePayRefusesAWrongPayPasswordThenPaysWithTheRightOne() throws Exception {
		// orderPay takes orderid from the last character of the order number, which here gives
		// "1".
		ActivityController<OrderPayActivity> c = orderPay("WP2024030100001", "138.00");
		OrderPayActivity pay = c.get();
		// rel_i3 chooses payment from the balance.
		pay.findViewById(R.id.rel_i3).performClick();
		// Sending opens the keypad popup that typePayPassword presses.
		pay.findViewById(R.id.txt_zhifsend).performClick();
		typePayPassword("111111");
		// A wrong pay password only shows a toast, so sending again opens the keypad for a second
		// try.
		Robo.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		pay.findViewById(R.id.txt_zhifsend).performClick();
		typePayPassword("888888");
		Robo.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		OrderSuccessActivity success = Robo.next(pay, OrderSuccessActivity.class);
		assertEquals("WP2024030100001", text(success, R.id.txt_ordernumber));
		// 500.00 minus the 138.00 paid leaves 362.00 on member 1.
		assertEquals("362.00", api("member/info").get("balance"));
		success.findViewById(R.id.txt_orders).performClick();
		// The orders button passes on the orderid that orderPay put in maporder.
		assertEquals("1", shadowOf(success).getNextStartedActivity().getStringExtra("orderid"));
	}

	@Test
	public void tooLittleBalanceOffersTheTopUp() throws Exception {
		// Member 2's balance is below 109.00, so the pay screen offers a top-up instead of taking
		// the balance.
		login("2");
		OrderPayActivity pay = orderPay("WP2024030500005", "109.00").get();
		pay.findViewById(R.id.rel_i3).performClick();
		pay.findViewById(R.id.txt_zhifsend).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("余额不足，确定充值吗？", text(offer, R.id.txt_title));
		// tipTextView1 accepts the offer and starts MyAccountRechargeActivity.
		offer.findViewById(R.id.tipTextView1).performClick();
		assertEquals(MyAccountRechargeActivity.class.getName(),
				shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlinePaymentLeftUnpaidStaysOnThePayScreen() throws Exception {
		ActivityController<OrderPayActivity> c = orderPay("WP2024030100001", "138.00");
		OrderPayActivity pay = c.get();
		pay.findViewById(R.id.txt_zhifsend).performClick();// WeChat, the default
		Robo.waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
		pay.findViewById(R.id.rel_i2).performClick();// Alipay
		pay.findViewById(R.id.txt_zhifsend).performClick();
		Robo.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		// The lifecycle cycle runs the resume path where the pay screen acts on the payment
		// result; an unpaid result must leave it in place.
		c.pause().stop().restart().resume();
		assertEquals(-1, MainActivity.orderid);
		assertNull(shadowOf(pay).getNextStartedActivity());
		// order1 stays at 1, so the shop heard of no payment.
		assertEquals("1", api("member/6itemcount").get("order1"));
	}

	@Test
	public void onlinePaymentPaidOpensTheSuccessScreenOnReturn() throws Exception {
		// Alipay's PayTask reports the payment as paid.
		PayTask.setPaid(true);
		ActivityController<OrderPayActivity> c = orderPay("WP2024030100001", "138.00");
		OrderPayActivity pay = c.get();
		pay.findViewById(R.id.rel_i2).performClick();// Alipay
		pay.findViewById(R.id.txt_zhifsend).performClick();
		// The paid result sets orderid to 0, and the resume below then opens the success screen.
		Robo.waitFor(() -> MainActivity.orderid == 0);
		c.pause().stop().restart().resume();
		Robo.next(pay, OrderSuccessActivity.class);
		assertEquals("0", api("member/6itemcount").get("order1"));// the shop was told: now to ship
		assertEquals("2", api("member/6itemcount").get("order2"));
	}

	// ---- helpers ----

	/** The goods page of goodid, loaded, with member 1 logged in. */
	private static BabyDetailsActivity goodsPage(String goodid) throws Exception {
		// Builds MainActivity first so its static login maps are set before the goods page reads
		// them.
		main();
		Map<String, String> good = new HashMap<String, String>();
		good.put("goodid", goodid);
		// The goods page reads the good id from a "mapbrand" map passed as a Serializable extra.
		BabyDetailsActivity baby = Robolectric.buildActivity(BabyDetailsActivity.class,
				new Intent().putExtra("mapbrand", (Serializable) good)).setup().get();
		// badyds stays null until the details request has returned.
		Robo.waitFor(() -> baby.badyds != null);
		return baby;
	}

	/** The main screen with member 1 logged in. */
	private static MainActivity main() {
		// MainActivity is set up logged out; member 1's info is put in maplogin and under "登录" in
		// mapobject only afterwards.
		MainActivity.maplogin = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.mapobject.put("登录", login("1"));
		return main;
	}

	private static Map<String, String> login(String memberid) {
		// Overwrites the static login map that the app and api() read.
		MainActivity.maplogin = api("member/info?memberid=" + memberid);
		return MainActivity.maplogin;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> api(String path) {
		// A path without a query gets the logged-in memberid, so "member/info" becomes
		// "member/info?memberid=1"; a path with its own query keeps it unchanged.
		if (!path.contains("?"))
			path += "?memberid=" + MainActivity.maplogin.get("memberid");
		try (InputStreamReader r = new InputStreamReader(new URL("http://shop.example/api/" + path).openStream(), "UTF-8")) {
			return new Gson().fromJson(r, Map.class);
		} catch (Exception e) {
			// Any network or parse failure fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}

	private static String text(Object from, int id) {
		// Anything that is not an Activity or a Dialog is cast to View, so another type throws
		// ClassCastException.
		View v = from instanceof Activity ? ((Activity) from).findViewById(id)
				: from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((View) from).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void click(View parent, String label) {
		// Walks the tree depth first and clicks every TextView whose text matches, not just the
		// first one.
		if (parent instanceof TextView && ((TextView) parent).getText().toString().equals(label))
			parent.performClick();
		else if (parent instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++)
				click(((ViewGroup) parent).getChildAt(i), label);
	}

	private static void typePayPassword(String pwd) {
		// The keypad is the latest popup window, and each digit is pressed by its label text.
		View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (char d : pwd.toCharArray())
			click(keys, String.valueOf(d));
	}

	private static void add(ListAddresseeActivity list, String name, String phone, String address) {
		((EditText) list.findViewById(R.id.edi_name)).setText(name);
		((EditText) list.findViewById(R.id.edi_phone)).setText(phone);
		((EditText) list.findViewById(R.id.edi_address)).setText(address);
		// The same txt_sub that refused empty fields adds the address once they are filled.
		list.findViewById(R.id.txt_sub).performClick();
	}

	/** ConfirmOrderActivity as the goods page's buy-now opens it: one 木质书签. */
	private static ConfirmOrderActivity buyNow() {
		// The same mapdata the goods page sends for buy-now: good 12, count 1, portattr "-1",
		// price 29.00.
		Map<String, String> m = new HashMap<String, String>();
		m.put("goodid", "12");
		m.put("count", "1");
		m.put("portattr", "-1");
		m.put("p_price", "29.00");
		return Robolectric.buildActivity(ConfirmOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("mapdata", (Serializable) m))
				.setup().get();
	}

	/** Submits the order and returns the "maporder" the pay screen gets. */
	@SuppressWarnings("unchecked")
	private static Map<String, String> submit(ConfirmOrderActivity confirm) throws Exception {
		confirm.findViewById(R.id.txt_sub).performClick();
		// Submission is asynchronous, so the test waits until the next activity has been started.
		Robo.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		OrderPayActivity pay = Robo.next(confirm, OrderPayActivity.class);
		// The pay screen shows strprice after a ¥ sign.
		assertEquals("¥" + pay.maporder.get("strprice"), text(pay, R.id.txt_price));
		return pay.maporder;
	}

	private static ActivityController<OrderPayActivity> orderPay(String ordernumber, String price) {
		HashMap<String, String> m = new HashMap<String, String>();
		// Keeps only one character, so the order numbers used here give orderid "1" and "5".
		m.put("orderid", ordernumber.substring(ordernumber.length() - 1));
		m.put("ordernumber", ordernumber);
		m.put("strprice", price);
		return Robolectric.buildActivity(OrderPayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("maporder", m)).setup();
	}
}
