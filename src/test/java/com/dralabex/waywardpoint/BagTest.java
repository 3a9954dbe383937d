/*
 * Tests the shopping-bag tab for a member logged in through LoginTest's helpers. It covers
 * selection and its totals, settling, edit mode with count and attribute changes, stock limits and
 * deletion. What the shop stub stored is checked by reading its cart through HttpUtils.path, not
 * only what the rows show. The fields are filled in the @Before method and shared by every test.
 */
package com.dralabex.waywardpoint;

import static com.dralabex.waywardpoint.LoginTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.dralabex.homefragme.*;
import com.dralabex.ifragme.ConfirmOrderActivity;
import com.dralabex.ifragme.LoginActivity;
import com.entity.ShoppingBag;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.google.gson.JsonParser;
import com.tool.HttpUtils;
import java.net.URL;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BagTest {
	MainActivity main;
	View bag;
	ListView list;

	@Before
	public void bagTab() throws Exception {
		shopstub.ShopStub.reset();
		main = LoginTest.start();
		((GridView) main.findViewById(R.id.grid_views)).performItemClick(null, 3, 3); // logged out: asks nothing
		main.lin_closelogin.getChildAt(2).performClick(); // the login's own refresh then asks for the first page
		LoginTest.submit(Robo.next(main, LoginActivity.class), "13800000000", "123456");
		// The bag fragment is reached through MainActivity's static sbf.
		bag = MainActivity.sbf.getView();
		list = (ListView) bag.findViewById(R.id.pullablelistview);
		// The seed's bag holds two rows.
		Robo.waitFor(() -> list.getChildCount() == 2);
	}

	/**
	 * Reads the whole cart response, since the \A delimiter makes one token, and searches for a
	 * JSON fragment. memberid=1 is the member the setup logs in.
	 */
	static boolean cartHas(String json) throws Exception {
		return new Scanner(new URL(HttpUtils.path + "cart/get?memberid=1").openStream(), "UTF-8").useDelimiter("\\A").next().contains(json);
	}

	/**
	 * Tapping a row's attribute area opens the attribute popup. The method waits until it shows
	 * and returns its content view.
	 */
	View open(int row) throws Exception {
		list.getChildAt(row).findViewById(R.id.lin_biancolor).performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Robo.waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
		return app.getLatestPopupWindow().getContentView();
	}

	@Test
	public void selectSettleEditChangeAndDelete() throws Exception {
		View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
		assertEquals("木质书签,¥29.00,×2", texts(row0, R.id.txt_title, R.id.txt_badyprice, R.id.txt_badycount));
		assertEquals("颜色:粉；尺寸:小号", texts(row1, R.id.txt_colorsize));
		LoginTest.shot(main, "bag");
		row1.findViewById(R.id.img_select).performClick();
		// The second row alone totals ¥69.00.
		assertEquals("结算(1),合计：¥69.00 包邮", texts(bag, R.id.txt_suan, R.id.txt_badyprices));
		bag.findViewById(R.id.img_selsect).performClick(); // all, after one
		// Both rows: 2 × ¥29.00 + ¥69.00 = ¥127.00.
		assertEquals("结算(2),合计：¥127.00 包邮", texts(bag, R.id.txt_suan, R.id.txt_badyprices));
		bag.findViewById(R.id.txt_suan).performClick();
		Intent settle = shadowOf(main).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), settle.getComponent().getClassName());
		List<ShoppingBag> order = (List<ShoppingBag>) settle.getSerializableExtra("mapdata");
		// The settle intent carries the selected bag rows, and the second of them is cart 1.
		assertEquals(1, order.get(1).cartid);

		bag.findViewById(R.id.txt_ebi).performClick(); // edit
		// Edit mode turns the settle button into a delete button with its count.
		Robo.waitFor(() -> texts(bag, R.id.txt_suan).equals("删除(0)"));
		// Plus, then minus, each saved to the stub at once: count 2 → 3 → 2.
		row0.findViewById(R.id.txt_jia).performClick();
		Robo.waitFor(() -> cartHas("\"cartid\":12,\"goodid\":12,\"count\":3"));
		row0.findViewById(R.id.txt_jian).performClick();
		Robo.waitFor(() -> cartHas("\"cartid\":12,\"goodid\":12,\"count\":2"));
		// Picks another colour in the popup and submits; both the stub and the row must show 白_小号.
		View pop = open(1);
		((ViewGroup) pop.findViewById(R.id.flow_category)).getChildAt(1).performClick(); // 颜色: 白
		pop.findViewById(R.id.txt_sub).performClick();
		Robo.waitFor(() -> cartHas("\"portattr\":\"白_小号\"") && texts(list.getChildAt(1), R.id.txt_biancolor).equals("颜色:白；尺寸:小号"));
		((EditText) list.getChildAt(0).findViewById(R.id.txt_jcounts)).setText(""); // cleared: the row keeps its 2
		pop = open(0); // a good without properties
		// On a good without properties the popup still changes the count: one plus from 2 stores
		// 3.
		pop.findViewById(R.id.txt_jia).performClick();
		pop.findViewById(R.id.txt_sub).performClick();
		Robo.waitFor(() -> cartHas("\"cartid\":12,\"goodid\":12,\"count\":3"));

		for (int row : new int[] { 1, 0, 1 }) // cart 1, 12, then not 1
			list.getChildAt(row).findViewById(R.id.img_select).performClick();
		bag.findViewById(R.id.txt_suan).performClick();
		// Confirms the deletion dialog. Only cart 12 is selected by then, so only that row goes.
		ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView).performClick();
		Robo.waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
		assertFalse(cartHas("\"cartid\":12"));
		assertFalse(list.getChildAt(0).findViewById(R.id.txt_jian).isEnabled()); // 1 left, in the deleted row's view
	}

	@Test
	public void plusPastTheStockIsKeptByTheShopAsTheRowShows() throws Exception {
		Robo.reseed(d -> d.getAsJsonArray("goods").get(11).getAsJsonObject()
				.add("stock", JsonParser.parseString("{\"-1\":[2,29,0]}"))); // 木质书签: 2 left, 2 in the bag
		bag.findViewById(R.id.txt_ebi).performClick();
		Robo.waitFor(() -> texts(bag, R.id.txt_suan).equals("删除(0)"));
		// The row shows 3 even though the stock allows 2, and the shop stores it.
		list.getChildAt(0).findViewById(R.id.txt_jia).performClick();
		assertEquals("3", texts(list.getChildAt(0), R.id.txt_jcounts));
		Robo.waitFor(() -> cartHas("\"cartid\":12,\"goodid\":12,\"count\":3"));
	}

	@Test
	public void goodsPageOpensTheBagScreen() throws Exception {
		// Opens good 1's page through its mapbrand extra; its i_seah button opens the bag as a
		// screen of its own, with the same two rows.
		BabyDetailsActivity details = Robolectric.buildActivity(BabyDetailsActivity.class, new Intent(main,
				BabyDetailsActivity.class).putExtra("mapbrand", new HashMap<>(Collections.singletonMap("goodid", "1")))).setup().get();
		details.findViewById(R.id.i_seah).performClick();
		ShoppingBagActivity screen = Robo.next(details, ShoppingBagActivity.class);
		Robo.waitFor(() -> ((ListView) screen.findViewById(R.id.pullablelistview)).getCount() == 2);
	}
}
