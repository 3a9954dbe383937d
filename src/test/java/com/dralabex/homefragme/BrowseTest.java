/*
 * Robolectric tests that drive the shopping app from its launcher through the home, brand and
 * classification tabs, the search screen and a goods page, against ShopStub data reseeded before
 * each test. Shared helpers start the app past the guide, log in, drag lists, switch the network
 * off and on with Robo.online, and read the stub API directly to check what a screen action
 * stored. Replies arrive asynchronously, so each test waits for conditions with Robo.waitFor
 * before it asserts.
 */
package com.dralabex.homefragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.ClassificationFragment;
import com.dralabex.waywardpoint.GuideActivty;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopStub;

/** The home, brand and classification tabs, the search and the goods page, from the app's start. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

	/** The seed, 22 more copies of activity 1, brand 1 and good 12 (brand 1) so lists page, and good 10 for openings (开业). */
	@Before
	public void seed() throws Exception {
		JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/shopstub/data.json")), "UTF-8")).getAsJsonObject();
		JsonArray acts = db.getAsJsonArray("activities"), goods = db.getAsJsonArray("goods"), brands = db.getAsJsonArray("brands");
		// Index 9 is the tenth good; adding class 8 to its weishasong list gives the
		// classification test's one-good list its member.
		goods.get(9).getAsJsonObject().getAsJsonObject("classes").getAsJsonArray("weishasong").add(8);
		// The 22 copies, ids 100 to 121, make the lists run past one page of 20: the home list
		// reaches 25 after one pull-up, the brand grid 26 and brand 1's goods 25.
		for (int i = 100; i < 122; i++) {
			JsonObject a = acts.get(0).getAsJsonObject().deepCopy(), g = goods.get(11).getAsJsonObject().deepCopy(), b = brands.get(0).getAsJsonObject().deepCopy();
			a.addProperty("activityid", i);
			g.addProperty("goodid", i);
			b.addProperty("brandid", i);
			acts.add(a);
			goods.add(g);
			brands.add(b);
		}
		// Every test starts from this fresh copy, so follows, cart rows and footmarks written by
		// earlier tests do not carry over.
		Files.write(Paths.get("target/bigseed.json"), db.toString().getBytes("UTF-8"));
		System.setProperty("shopstub.data", "target/bigseed.json");
		ShopStub.reset();
		System.clearProperty("shopstub.data");
		// MainActivity keeps the login in static fields, which outlive a single test, so they are
		// cleared to start logged out.
		MainActivity.maplogin = null;
		MainActivity.mapobject = null;
	}

	/** The launcher on a later start, then the main screen. */
	static MainActivity start() throws Exception {
		// Storing the current version name under isFirstIn makes the launcher go straight to
		// MainActivity instead of the guide pages.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_prefs", 0).edit()
				.putString("isFirstIn", FactoryTools.getVersion(RuntimeEnvironment.getApplication())).commit();
		MainActivity main = Robo.next(Robolectric.buildActivity(GuideActivty.class).setup().get(), MainActivity.class);
		main.findViewById(R.id.img_iv).setAlpha(0); // where the splash fades to (Robolectric draws no animation)
		return main;
	}

	/** Logs the seed member in on the "me" tab's login screen. */
	static void login(MainActivity main) throws Exception {
		tab(main, 4);
		// Logged out, the me tab opens the login screen.
		LoginActivity login = Robo.next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.edit_user)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
		login.findViewById(R.id.but_login).performClick();
		// The login screen closes only after a successful reply, so its finishing marks the member
		// as logged in.
		Robo.waitFor(login::isFinishing);
	}

	/** What the server now holds. */
	static String api(String pathAndQuery) {
		// The API is read directly, bypassing every screen, so assertions check what the server
		// stored and not what a view shows.
		return HttpUtils.sendGetMessage(null, HttpUtils.path + pathAndQuery, RuntimeEnvironment.getApplication());
	}

	static String title(AbsListView list, int i) {
		// Adapter items are maps with a "title" entry.
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get("title").toString();
	}

	static String text(Object in, int id) {
		// Accepts either a row view or an activity, whose decor view is then searched.
		View v = in instanceof View ? (View) in : ((Activity) in).getWindow().getDecorView();
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tab(MainActivity main, int i) {
		((GridView) main.findViewById(R.id.grid_views)).performItemClick(null, i, i);
	}

	static void search(Activity search, String query) {
		((EditText) search.findViewById(R.id.edi_search)).setText(query);
		search.findViewById(R.id.txt_search).performClick();
	}

	/** Scrolls to the end and drags the list up: load more. */
	static void pullUp(final AbsListView list, int more) throws Exception {
		// The row count expected once the next page arrives; with more at 0 the wait returns at
		// once.
		final int count = list.getCount() + more;
		// Shows the last rows and lets the main looper lay them out, because canPullUp needs the
		// last row fully visible.
		list.setSelection(count - 1);
		shadowOf(Looper.getMainLooper()).idle();
		dragUp((View) list.getParent()); // the PullToRefreshLayout
		Robo.waitFor(() -> list.getCount() == count);
	}

	/** Load more with the network down: a toast, no rows; then the same page is asked for again. */
	static void pullUpOfflineThenOnline(AbsListView list, int more) throws Exception {
		Robo.online(false);
		pullUp(list, 0);
		// The text shown when the failed page load reaches the list.
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		Robo.online(true);
		// Passing proves the failed page was not skipped: exactly more rows arrive.
		pullUp(list, more);
	}

	static void dragUp(View v) {
		// 41 events at x=100 from y=400 to 0 in 10px steps. After the layout halves each step, the
		// 39 moves pull the content up about 195px, well past the footer.
		for (int y = 400; y >= 0; y -= 10)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 400 ? 0 : y == 0 ? 1 : 2, 100, y, 0)); // down, up, move
	}

	@Test
	public void homeTabLabelsAndPagesActivitiesAndOpensARunningOne() throws Exception {
		MainActivity main = start();
		AbsListView list = (AbsListView) main.hf.getView().findViewById(R.id.pullablelistview);
		// The first page holds 20 of the 25 activities.
		Robo.waitFor(() -> list.getCount() == 20);
		Robo.screenshot(main, "home");
		// The first three rows show a running, an upcoming and an ended activity, judged from the
		// seed's dates.
		String[] want = { "活动结束还有20天", "还有5天活动开始", "活动已经结束" };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(want[i], text(row, R.id.txt_times));
			// Row 0 is left alone because it is running and would open its goods; rows 1 and 2 are
			// clicked.
			if (i > 0)
				list.performItemClick(row, i, i);
		}
		assertEquals("活动已经结束", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity()); // closed ones open nothing
		// The 5 remaining activities arrive after one failed and one successful pull-up.
		pullUpOfflineThenOnline(list, 5);
		ViewGroup rows = firstActivitysGoods(main);
		// Row 1 is the activity's second good.
		assertEquals("干花相框", text(rows.getChildAt(1), R.id.txt_badytitle));
	}

	/** Opens the home tab's first (running) activity: the rows of its goods. */
	static ViewGroup firstActivitysGoods(MainActivity main) throws Exception {
		AbsListView list = (AbsListView) main.hf.getView().findViewById(R.id.pullablelistview);
		Robo.waitFor(() -> list.getCount() >= 20);
		// Row 0 is the running activity, which opens its goods screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ViewGroup rows = (ViewGroup) Robo.next(main, RaidersDetailsActivity.class).findViewById(R.id.in_lin);
		// The running activity has three goods rows.
		Robo.waitFor(() -> rows.getChildCount() == 3);
		return rows;
	}

	/** The goods list that the main screen opened, once it shows n goods. */
	static BrandMenuActivity menu(MainActivity main, int n) throws Exception {
		BrandMenuActivity menu = Robo.next(main, BrandMenuActivity.class);
		Robo.waitFor(() -> goods(menu).getCount() == n);
		return menu;
	}

	static AbsListView goods(BrandMenuActivity menu) {
		return (AbsListView) menu.findViewById(R.id.pullablegridview);
	}

	@Test
	public void brandTabOpensABrandToSortPageAndFollowAndATheme() throws Exception {
		MainActivity main = start();
		tab(main, 1);
		GridView brands = (GridView) main.bf.getView().findViewById(R.id.pullablegridview);
		Robo.waitFor(() -> brands.getCount() == 20);
		// 20 brands first, then the last 6 after the offline retry.
		pullUpOfflineThenOnline(brands, 6);
		brands.performItemClick(null, 0, 0);
		// Brand 1 shows its first 20 of 25 goods.
		BrandMenuActivity menu = menu(main, 20);
		AbsListView goods = goods(menu);
		assertEquals("木语", text(menu, R.id.txt_titiles));
		assertEquals("陶土香薰杯", title(goods, 1)); // by popularity
		Robo.screenshot(menu, "brandmenu");
		// The remaining 5 goods of brand 1 load.
		pullUp(goods, 5);
		GridView tabs = (GridView) menu.findViewById(R.id.grid_view);
		String[] first = { "木质书签", "木质书签", "原木音乐盒" }; // sales (2nd row), price up, price down
		// Tab 1 sorts by sales; tab 2 is tapped twice, first sorting price upward, then downward.
		int[] tab = { 1, 2, 2 };
		for (int i = 0; i < 3; i++) {
			final int k = i;
			tabs.performItemClick(null, tab[i], tab[i]);
			// Each sort reloads from the first page, so the list drops from 25 back to 20; for the
			// sales sort the expected title is in row 1.
			Robo.waitFor(() -> goods.getAdapter().getCount() == 20 && first[k].equals(title(goods, k == 0 ? 1 : 0)));
		}
		assertEquals("价格 ↓", text(tabs.getAdapter().getView(2, null, tabs), R.id.txt_notebook));
		// Following while logged out sends the member to the login screen.
		menu.findViewById(R.id.i_seah).performClick(); // follow, logged out
		Robo.next(menu, LoginActivity.class);

		login(main);
		Robo.online(false); // the follow check fails: the list still loads (and fails), closing the dialog
		brands.performItemClick(null, 0, 0);
		Robo.next(main, BrandMenuActivity.class);
		Robo.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Robo.online(true);
		brands.performItemClick(null, 0, 0);
		// With the network back, the follow check succeeds and the list shows 20 goods.
		View follow = menu(main, 20).findViewById(R.id.i_seah);
		// Each tap toggles the follow, and the API confirms the change both times.
		tapUntilToast(follow, "已关注成功");
		String check = "collection/brand/check?memberid=1&brandid=1";
		assertTrue(api(check).contains("\"true\""));
		tapUntilToast(follow, "已取消关注");
		assertTrue(api(check).contains("\"false\""));

		// The second brand tab lists themes, whose goods open in the same BrandMenuActivity.
		main.bf.getView().findViewById(R.id.lin_tab2).performClick();
		AbsListView themes = (AbsListView) main.bf.getView().findViewById(R.id.pullablelistview);
		Robo.waitFor(() -> themes.getCount() == 2);
		themes.performItemClick(null, 0, 0);
		menu = menu(main, 2);
		assertEquals("生日惊喜", text(menu, R.id.txt_titiles));
		assertEquals("星空投影灯", title(goods(menu), 0));
	}

	@Test
	public void classificationCellsOpenTheirGoods() throws Exception {
		MainActivity main = start();
		tab(main, 2);
		View tab = null;
		List<GridView> grids = new ArrayList<GridView>();
		// Collects the classification tab's second-tab button and each child fragment's grid, in
		// fragment order.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof ClassificationFragment) {
				tab = f.getView().findViewById(R.id.lin_tab2);
				for (Fragment c : f.getChildFragmentManager().getFragments())
					grids.add((GridView) c.getView().findViewById(R.id.grid_view));
			}
		Robo.screenshot(main, "classification");
		android.widget.ListAdapter cells = grids.get(1).getAdapter();
		assertEquals(View.VISIBLE, cells.getView(7, cells.getView(8, null, grids.get(1)), grids.get(1)).getVisibility()); // 开业 in the hidden cell's view
		// Pairs of title and first good: grid 0 opens 爸妈, grid 1 opens 开业.
		String[] want = { "爸妈", "纸雕台灯", "开业", "纸雕台灯" };
		for (int i = 0; i < 2; i++) {
			if (i == 1)
				tab.performClick();
			// Grid 0's cell 3, then grid 1's cell 7 after switching to the second tab.
			grids.get(i).performItemClick(null, i == 0 ? 3 : 7, 0);
			// The two cells open 5 goods and 1 good.
			BrandMenuActivity menu = menu(main, i == 0 ? 5 : 1);
			assertEquals(want[2 * i], text(menu, R.id.txt_titiles));
			assertEquals(want[2 * i + 1], title(goods(menu), 0));
		}
	}

	@Test
	public void searchFindsKeepsQueriesRecommendsAndSwitchesTabs() throws Exception {
		MainActivity main = start();
		main.hf.getView().findViewById(R.id.home_seah).performClick();
		HomeSearchActivity search = Robo.next(main, HomeSearchActivity.class);
		AbsListView list = (AbsListView) search.findViewById(R.id.pullablelistview);
		// A query with one match lists that good only.
		search(search, "相框");
		Robo.waitFor(() -> list.getCount() == 1);
		assertEquals("干花相框", title(list, 0));
		Robo.screenshot(search, "search");
		search(search, "星空 投影"); // a space: sent encoded
		// A query with no match shows a toast, the recommendation header and 4 recommended goods
		// instead.
		Robo.waitFor(() -> list.getCount() == 4); // the recommended goods
		assertEquals("未找到符合条件的宝贝", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.findViewById(R.id.txt_tui).getVisibility());

		main = start(); // the next time the app runs
		main.hf.getView().findViewById(R.id.home_seah).performClick();
		search = Robo.next(main, HomeSearchActivity.class);
		GridLayout labels = (GridLayout) search.findViewById(R.id.grid_lay);
		assertEquals("相框", ((TextView) labels.getChildAt(0)).getText().toString());
		// This button closes the search and shows the brand tab on its second page.
		search.findViewById(R.id.img_serh4).performClick();
		assertTrue(search.isFinishing());
		assertEquals(1, main.mPager.getCurrentItem());
		assertEquals(1, ((ViewPager) main.bf.getView().findViewById(R.id.vPager2)).getCurrentItem());
	}

	/** Picks an option of the popup's attribute category c (the list is rebuilt on each pick). */
	static void pick(View pop, int c, int i) {
		// Each category row holds a flow of option views; the row is looked up again on every pick
		// because the list is rebuilt.
		ViewGroup cat = (ViewGroup) pop.findViewById(R.id.lin_category);
		((ViewGroup) cat.getChildAt(c).findViewById(R.id.flow_category)).getChildAt(i).performClick();
	}

	static void tapUntilToast(View v, final String toast) throws Exception {
		// Waits until the newest toast has this text, since the reply arrives later than the tap.
		v.performClick();
		Robo.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void goodsPageShowsRecordsBuildsDetailsChecksAttributesAddsToBagAndCollects() throws Exception {
		MainActivity main = start();
		login(main);
		ViewGroup rows = firstActivitysGoods(main);
		Robo.online(false);
		rows.getChildAt(1).findViewById(R.id.img_bady).performClick();
		BabyDetailsActivity failed = Robo.next((Activity) rows.getContext(), BabyDetailsActivity.class);
		// With nothing loaded, neither the buy button nor dragging past the first part builds
		// anything.
		failed.findViewById(R.id.txt_goshopping).performClick(); // nothing loaded: no popup
		dragUp(failed.findViewById(R.id.expanded_menu)); // nor a detail part
		assertEquals(null, failed.popup);
		assertEquals(1, ((ViewGroup) failed.findViewById(R.id.lin_detail)).getChildCount()); // the tabs alone
		Robo.online(true);
		rows.getChildAt(1).findViewById(R.id.img_bady).performClick();
		BabyDetailsActivity baby = Robo.next((Activity) rows.getContext(), BabyDetailsActivity.class);
		Robo.waitFor(() -> text(baby, R.id.txt_titiles).equals("干花相框"));
		assertEquals("￥69.00-99.00", text(baby, R.id.txt_minprice));
		assertEquals("￥89.00-119.00", text(baby, R.id.txt_ominprice));
		assertEquals("真花压制，每一幅都不一样", text(baby, R.id.summary));
		// Checked through the API, so the footmark count is what opening the page stored on the
		// server.
		assertTrue(api("member/6itemcount?memberid=1").contains("\"footmark\":\"4\""));
		Robo.screenshot(baby, "goods");

		// Dragging to the end of the first part builds the detail part below it.
		dragUp(baby.findViewById(R.id.expanded_menu)); // to the end of the first part
		ViewGroup detail = (ViewGroup) baby.findViewById(R.id.lin_detail);
		assertEquals(3, detail.getChildCount()); // the tabs, the web page, the attributes
		WebView web = (WebView) ((ViewGroup) detail.getChildAt(1)).getChildAt(0);
		assertEquals("http://shop.example/content/2.html", shadowOf(web).getLastLoadedUrl());
		((GridView) baby.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
		assertEquals(View.GONE, detail.getChildAt(1).getVisibility());
		assertEquals("干花、玻璃", text(detail.getChildAt(2), R.id.txt_attrvalue));

		baby.findViewById(R.id.txt_goshopping).performClick();
		View pop = baby.popup.getContentView();
		pick(pop, 0, 0); // 粉
		// One category alone is not a full choice, so adding to the bag is refused.
		tapUntilToast(pop.findViewById(R.id.txt_sub), "请选择宝贝属性");
		// Once both categories are chosen, the popup shows that combination's stock and price.
		pick(pop, 1, 1); // 大号
		assertEquals("库存3件", text(pop, R.id.txt_popcount));
		assertEquals("￥99.00", text(pop, R.id.txt_popprice));
		// From a count of 1, three taps make 4, which exceeds the stock of 3 and is refused; one
		// minus tap brings it to 3, which is accepted.
		for (int i = 0; i < 3; i++)
			pop.findViewById(R.id.txt_jia).performClick();
		tapUntilToast(pop.findViewById(R.id.txt_sub), "对不起！购买数量超过库存量");
		pop.findViewById(R.id.txt_jian).performClick();
		tapUntilToast(pop.findViewById(R.id.txt_sub), "已加入购物袋");
		// The stored attributes join the chosen values with "_" in category order.
		assertTrue(api("cart/get?memberid=1").contains("\"goodid\":2,\"count\":3,\"allcount\":3,\"portattr\":\"粉_大号\""));

		String check = "collection/good/check?memberid=1&goodid=2";
		// Each tap toggles the collection, and the API confirms both states.
		tapUntilToast(baby.findViewById(R.id.lin_collection), "已收藏成功");
		assertTrue(api(check).contains("\"true\""));
		tapUntilToast(baby.findViewById(R.id.lin_collection), "已取消成功");
		assertTrue(api(check).contains("\"false\""));
	}
}
