/*
 * Tests the 我的账户 screens: topping up by Alipay or WeChat, withdrawing, and setting or changing the
 * pay password. open() logs in the way LoginActivity does, placing the login map in maplogin and a
 * copy under "登录" in mapobject, then waits until MyAccountActivity shows its balance. The
 * controller kept in account lets tests cycle the lifecycle so the screen reloads, and
 * backThenNewestDetail uses this to check the new balance and the newest 余额明细 row. The pay
 * password keypad is a popup that type() presses digit by digit, and get() reads the shop's JSON
 * to check what was stored.
 */
package com.dralabex.ifragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tool.FactoryTools;
import com.tool.MD5;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopStub;

/** 我的账户: top up, withdraw, set and change the pay password, each from MyAccountActivity. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountPayTest {
	/**
	 * Kept so tests and backThenNewestDetail can drive pause and resume on the same account
	 * screen.
	 */
	private ActivityController<MyAccountActivity> account;

	@Before
	public void reset() {
		ShopStub.reset();
		// lisconext is static on MyAccountActivity, so it is cleared here or it would carry over
		// from the previous test.
		MyAccountActivity.lisconext.clear();
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
		MainActivity.orderid = -1;
	}

	/** Logs in as LoginActivity does (both login maps) and opens 我的账户 once its balance is loaded. */
	private MyAccountActivity open(String mobile, String pwd) throws Exception {
		// The password is hashed with md5crypt before the login request, as the app sends it.
		Map<String, String> login = map(get("api/member/login?mobile=" + mobile + "&password=" + MD5.md5crypt(pwd)));
		// mapobject is saved to this file; the pay password test reads it back with
		// FactoryTools.getReadObject.
		MainActivity.path = RuntimeEnvironment.getApplication().getCacheDir() + "/TableDate.obj";
		MainActivity.mapobject = new HashMap<String, Object>();
		// A separate copy, so a test can check that the app updated both the live login map and
		// the saved one.
		MainActivity.mapobject.put("登录", new HashMap<String, String>(login));
		MainActivity.maplogin = login;
		account = Robolectric.buildActivity(MyAccountActivity.class).setup();
		final View balance = account.get().findViewById(R.id.txt_balance);
		// The balance view becomes VISIBLE once the member info has loaded.
		Robo.waitFor(() -> balance.getVisibility() == View.VISIBLE);
		return account.get();
	}

	@Test
	public void rechargeRefusesNoAmountThenMakesAnUnpaidRecordAndLeavesTheBalance() throws Exception {
		MyAccountActivity a = open("13800000000", "123456");
		a.findViewById(R.id.lin_recharge).performClick();
		MyAccountRechargeActivity r = Robo.next(a, MyAccountRechargeActivity.class);
		// An empty amount and "0" are refused with the same toast.
		for (String money : new String[] { "", "0" }) {
			((EditText) r.findViewById(R.id.edi_money)).setText(money);
			r.findViewById(R.id.txt_zhifsend).performClick();
			assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		}
		((EditText) r.findViewById(R.id.edi_money)).setText("50");
		r.findViewById(R.id.rel_i2).performClick();// 支付宝
		r.findViewById(R.id.txt_zhifsend).performClick();
		// The recharge record is written asynchronously, so the test waits until the shop lists
		// it.
		Robo.waitFor(() -> get("shopstub/recharges?memberid=1").contains("rechargeid"));
		List<?> list = new Gson().fromJson(get("shopstub/recharges?memberid=1"), List.class);
		assertEquals(1, list.size());
		// Gson reads JSON numbers as Double, hence 50.0 and 1.0; payway 1 follows from choosing
		// rel_i2.
		assertEquals(50.0, ((Map<?, ?>) list.get(0)).get("money"));
		assertEquals(1.0, ((Map<?, ?>) list.get(0)).get("payway"));
		assertEquals(false, ((Map<?, ?>) list.get(0)).get("paid"));
		// An unpaid record leaves the balance at 500.00.
		assertEquals("500.00", map(get("api/member/info?memberid=1")).get("balance"));
	}

	@Test
	public void paidTopUpsByAlipayAndWeChatReachTheBalanceAndItsDetails() throws Exception {
		PayTask.setPaid(true);
		WXAPIFactory.setPaid(true);
		MyAccountActivity a = open("13800000000", "123456");
		for (int way : new int[] { R.id.rel_i2, R.id.rel_i1 }) {// 支付宝 88.80, then 微信 66.00
			a.findViewById(R.id.lin_recharge).performClick();
			// Builds the recharge screen from the intent the account screen started, so its
			// controller c can be cycled below.
			ActivityController<MyAccountRechargeActivity> c = Robolectric.buildActivity(MyAccountRechargeActivity.class,
					shadowOf(a).getNextStartedActivity()).setup();
			((EditText) c.get().findViewById(R.id.edi_money)).setText(way == R.id.rel_i2 ? "88.80" : "66.00");
			c.get().findViewById(way).performClick();
			c.get().findViewById(R.id.txt_zhifsend).performClick();
			// Alipay reports by setting orderid to 0, while WeChat starts an activity, so the wait
			// accepts either.
			Robo.waitFor(() -> MainActivity.orderid == 0
					|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			if (way == R.id.rel_i1) {// WeChat answers through the app's WXPayEntryActivity
				Robolectric.buildActivity(com.example.waywardpoint.wxapi.WXPayEntryActivity.class,
						shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
			}
			// Resuming lets the recharge screen act on the payment result and show the success
			// toast.
			c.pause().stop().restart().start().resume();
			assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		}
		// The regex needs two separate records with "paid":true.
		assertTrue(get("shopstub/recharges?memberid=1").matches("(.*\"paid\":true.*){2}"));
		// 500.00 + 88.80 + 66.00 = 654.80.
		View row = backThenNewestDetail(a, "654.80元");
		assertEquals("余额：654.80", ((TextView) row.findViewById(R.id.txt_balace3)).getText().toString());
	}

	@Test
	public void withdrawRefusesTooMuchAndAWrongPayPasswordThenShowsAZeroBalanceAndTheDetails() throws Exception {
		MyAccountActivity a = open("13800000000", "123456");
		a.findViewById(R.id.lin_tixian).performClick();
		MyAccountWithdrawalsActivity1 w = Robo.next(a, MyAccountWithdrawalsActivity1.class);
		assertEquals("可提现余额：500.00元", ((TextView) w.findViewById(R.id.txt_balance)).getText().toString());
		((EditText) w.findViewById(R.id.edi_money)).setText("500.01");
		((EditText) w.findViewById(R.id.edi_account)).setText("6222000011112222");
		w.findViewById(R.id.txt_send).performClick();
		// 500.01 is more than the 500.00 balance and is refused with no keypad.
		assertEquals("提现金额不能大于余额", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.edi_money)).setText("500");
		w.findViewById(R.id.txt_send).performClick();
		type("111111");
		toast("支付密码错误");
		// A wrong pay password leaves the balance unchanged.
		assertEquals("500.00", map(get("api/member/info?memberid=1")).get("balance"));
		w.findViewById(R.id.txt_send).performClick();
		type("888888");
		// The right password withdraws all 500.00, leaving 0.00.
		Robo.waitFor(() -> w.isFinishing());
		assertEquals("0.00", map(get("api/member/info?memberid=1")).get("balance"));
		View row = backThenNewestDetail(a, "0.00元");
		assertEquals("提现", ((TextView) row.findViewById(R.id.txt_balace1)).getText().toString());
		assertEquals("-500.00", ((TextView) row.findViewById(R.id.txt_balace4)).getText().toString());
		assertEquals("余额：0.00", ((TextView) row.findViewById(R.id.txt_balace3)).getText().toString());
	}

	@Test
	public void setRefusesTwoDifferentThenKeepsItMd5edAndTheHintGoes() throws Exception {
		// Member 2 has no pay password yet, so the hint shows.
		MyAccountActivity a = open("13900000000", "654321");
		View hint = a.findViewById(R.id.txt_typeupdates);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// rel_i2 opens PayPasswordSetActivity when no pay password is set, and PayPasswordActivity
		// when one is, as in the next test.
		a.findViewById(R.id.rel_i2).performClick();
		PayPasswordSetActivity s = Robo.next(a, PayPasswordSetActivity.class);
		assertEquals("设置支付密码", ((TextView) s.findViewById(R.id.txt_titiles)).getText().toString());
		s.findViewById(R.id.txt_send).performClick();
		// Setting asks for the password twice on the keypad; two different entries are refused.
		type("123456");
		type("654321");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.txt_send).performClick();
		type("135790");
		type("135790");
		Robo.waitFor(() -> s.isFinishing());
		// An empty error means the shop accepts the hash of the new pay password for member 2.
		assertEquals("", checkPayPwd(2, "135790"));
		assertEquals("true", MainActivity.maplogin.get("issetpaypassword"));
		Map<?, ?> saved = (Map<?, ?>) FactoryTools.getReadObject(MainActivity.path);// the login copy, as kept on disk
		assertEquals("true", ((Map<?, ?>) saved.get("登录")).get("issetpaypassword"));
		// After the restart the hint is gone, so the screen reads the updated flag on resume.
		account.pause().stop().restart().start().resume();
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void changeChecksTheOldOneThenSetsTheNew() throws Exception {
		MyAccountActivity a = open("13800000000", "123456");
		a.findViewById(R.id.rel_i2).performClick();
		final PayPasswordActivity p = Robo.next(a, PayPasswordActivity.class);
		p.findViewById(R.id.txt_send).performClick();
		type("111111");
		toast("支付密码错误");
		p.findViewById(R.id.txt_send).performClick();
		type("888888");
		Robo.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		PayPasswordSetActivity s = Robo.next(p, PayPasswordSetActivity.class);
		assertEquals("修改支付密码", ((TextView) s.findViewById(R.id.txt_titiles)).getText().toString());
		s.findViewById(R.id.txt_send).performClick();
		type("246810");
		type("246810");
		Robo.waitFor(() -> s.isFinishing());
		// Finishing the set screen also finishes the check screen that opened it.
		assertTrue(p.isFinishing());
		assertEquals("", checkPayPwd(1, "246810"));
		// The old pay password is now refused.
		assertEquals("支付密码错误", checkPayPwd(1, "888888"));
	}

	/** Back on 我的账户: checks the reloaded balance, then opens 余额明细 and gives its newest row. */
	private View backThenNewestDetail(MyAccountActivity a, String balance) throws Exception {
		// The lifecycle cycle makes the account screen reload, and the wait covers the
		// asynchronous balance request.
		account.pause().stop().restart().start().resume();
		final TextView shown = (TextView) a.findViewById(R.id.txt_balance);
		Robo.waitFor(() -> shown.getVisibility() == View.VISIBLE);
		assertEquals(balance, shown.getText().toString());
		a.findViewById(R.id.rel_i1).performClick();
		MyAccountBalanceActivity b = Robo.next(a, MyAccountBalanceActivity.class);
		final ListView lv = (ListView) b.findViewById(R.id.pullablelistview);
		Robo.waitFor(() -> lv.getAdapter().getCount() > 0);
		// Row 0 is built straight from the adapter, and the callers treat it as the newest detail.
		return lv.getAdapter().getView(0, null, lv);
	}

	/** Presses the digits on the pay password keypad that is showing. */
	private static void type(String digits) {
		View keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (char c : digits.toCharArray()) {
			find(keypad, String.valueOf(c)).performClick();
		}
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		// The condition stops the loop for views that are not groups; the search is depth first
		// and returns the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		// null when no view has that text.
		return null;
	}

	private static void toast(String text) throws Exception {
		Robo.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String checkPayPwd(int memberid, String pwd) throws Exception {
		// Sends the md5crypt hash and returns only the "error" field, which is empty when the
		// password matches.
		return map(get("api/member/checkpaypassword?memberid=" + memberid + "&pwd=" + MD5.md5crypt(pwd))).get("error");
	}

	/** What the shop stand-in answers now. */
	private static String get(String path) throws Exception {
		// Paths starting with "api/" are the app's API, and those starting with "shopstub/" list
		// stored records such as recharges.
		try (InputStream in = new URL("http://shop.example/" + path).openStream()) {
			return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> map(String json) {
		return new Gson().fromJson(json, Map.class);
	}
}
