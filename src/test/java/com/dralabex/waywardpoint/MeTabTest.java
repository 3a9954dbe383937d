/*
 * Tests the "我" tab for a logged-in member. It checks the counts and the update notice, and the
 * update check when the server's version matches the app. It also clears the cache and opens the
 * account balance, whose trade list loads in pages of 20 when the user pulls up. Seed data is
 * reset before each test and changed through Robo.reseed before login where a test needs it.
 */
package com.dralabex.waywardpoint;

import static com.dralabex.waywardpoint.LoginTest.texts;
import static org.junit.Assert.*;

import android.view.*;
import android.widget.*;
import com.dralabex.ifragme.*;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.google.gson.JsonArray;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

	@Before
	public void seed() {
		shopstub.ShopStub.reset();
	}

	/**
	 * Logs in through the login screen, then selects tab 4.
	 */
	static MainActivity meTab() throws Exception {
		MainActivity main = LoginTest.logIn("13800000000", "123456");
		((GridView) main.findViewById(R.id.grid_views)).performItemClick(null, 4, 4);
		return main;
	}

	/**
	 * Counts regular files at any depth below dir.
	 */
	static int files(File dir) {
		int n = 0;
		for (File f : dir.listFiles())
			n += f.isDirectory() ? files(f) : 1;
		return n;
	}

	@Test
	public void showsTheCountsAndOffersANewerVersion() throws Exception {
		MainActivity main = meTab(); // the update file names 1.1, the app is 1.0
		View me = main.getWindow().getDecorView();
		Robo.waitFor(() -> texts(me, R.id.txt_orderstate1, R.id.txt_orderstate2, R.id.txt_orderstate3, R.id.txt_orderstate4,
				R.id.txt_orderstate5, R.id.txt_orderstate6, R.id.txt_updates)
				.equals("2 收藏的宝贝,1 关注的品牌,3 我的足迹,1 待付款,1 待发货,1 待收货,（有新版本V1.1）"));
		// The update dialog is recognised as a showing dialog that has a tipTextView.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch( // the update dialog
				d -> d.isShowing() && d.findViewById(R.id.tipTextView) != null));
		LoginTest.shot(main, "me");
	}

	@Test
	public void sameVersionClearCacheBalanceAndItsPagedDetails() throws Exception {
		Robo.reseed(data -> {
			// The same version as the app, so no update is offered.
			data.addProperty("version", "1.0");
			data.getAsJsonArray("activities").get(0).getAsJsonObject().addProperty("img", "0a0b0c"); // a new image
			// The seed holds trades at indexes 0–4, so the copy added for id 6 lands at index 5,
			// which is id − 1.
			JsonArray trades = data.getAsJsonArray("trades"); // 20 more after the seed's five
			for (int id = 6; id <= 25; id++) {
				trades.add(trades.get(1).deepCopy());
				trades.get(id - 1).getAsJsonObject().addProperty("tradeid", id);
			}
		});
		MainActivity main = meTab();
		main.findViewById(R.id.rel_i4).performClick();
		Robo.waitFor(() -> "暂无新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("（已是最新版本V1.0）", texts(main.getWindow().getDecorView(), R.id.txt_updates));
		File cache = main.getCacheDir();
		// Waits until something is cached, so clearing is shown to remove files.
		Robo.waitFor(() -> files(cache) > 0); // the home page's image
		main.findViewById(R.id.rel_i5).performClick();
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, files(cache));

		main.findViewById(R.id.rel_i3).performClick();
		MyAccountActivity account = Robo.next(main, MyAccountActivity.class);
		Robo.waitFor(() -> texts(account.getWindow().getDecorView(), R.id.txt_balance).equals("500.00元"));
		account.findViewById(R.id.rel_i1).performClick();
		MyAccountBalanceActivity balance = Robo.next(account, MyAccountBalanceActivity.class);
		ListView list = (ListView) balance.findViewById(R.id.pullablelistview);
		// The first page holds 20 trades.
		Robo.waitFor(() -> list.getCount() == 20);
		list.setSelection(19);
		Robo.waitFor(() -> list.getLastVisiblePosition() == 19);
		// Builds a pull-up gesture: down at y 400, moves to 250 and then 100, and lifts at 100.
		// That drags upward by 300 pixels at the end of the list.
		for (int i = 0; i < 4; i++) // a finger pulls up: more rows
			balance.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? 0 : i == 3 ? 1 : 2, 100, 400 - Math.min(i, 2) * 150, 0));
		// The second page adds the last 5 trades.
		Robo.waitFor(() -> list.getCount() == 25);
		list.setSelection(24);
		Robo.waitFor(() -> list.getLastVisiblePosition() == 24);
		Robo.screenshot(balance, "balance");
		// Position 20 is the first row of the second page; the child index is taken relative to
		// the first visible position.
		View row = list.getChildAt(20 - list.getFirstVisiblePosition()); // the seed's trade 5
		assertEquals("提现,2024-03-05,-192.00,余额：500.00", texts(row, R.id.txt_balace1, R.id.txt_balace2, R.id.txt_balace4, R.id.txt_balace3));
		list.performItemClick(row, 20, 20);
		Robo.next(balance, MyAccountBalanceDetailsActivity.class);
		// The detail screen logs the trade it loaded under this tag, which shows it fetched trade
		// 5.
		Robo.waitFor(() -> ShadowLog.getLogsForTag("资金变动详细记录").stream().anyMatch( // trade 5's detail
				log -> log.msg.startsWith("{\"tradeid\":\"5\",\"type\":\"3\"")));
	}
}
