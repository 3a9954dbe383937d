/*
 * Tests the home screen's second tab, the goods-page pictures and the big-image viewer. It also
 * covers the "我" tab's collections, brands, footprints, feedback, about screen and APK update.
 * Each test resets the shop stub and starts MainActivity logged out. logIn() fakes a login by
 * setting MainActivity's static maps directly, without a server round trip. rows() waits for a
 * list to fill and returns its titles joined by semicolons, so one assertion checks both content
 * and order.
 */
package com.dralabex.waywardpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralabex.fragme.HomeFragmentTwo;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.homefragme.BrandMenuActivity;
import com.dralabex.homefragme.ImageSeeActivity;
import com.dralabex.homefragme.ListLogActivity;
import com.dralabex.ifragme.AboutActivity;
import com.dralabex.ifragme.BadyStateActivity;
import com.dralabex.ifragme.FeedbackActivity;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.tool.ApkUpdate;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's second tab, the big pictures, and the "我" tab's lists, feedback, about and update. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendAndMeScreensTest {
	private MainActivity main;

	@Before
	public void start() {
		shopstub.ShopStub.reset();
		MainActivity.maplogin = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Relies on mapobject already existing after MainActivity's setup; the two maps must agree on
	 * the member for screens that read either one.
	 */
	private void logIn(String memberid) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("memberid", memberid);
		MainActivity.maplogin = m;
		MainActivity.mapobject.put("登录", m);
	}

	/** Waits for the list to hold n rows and returns the titles the user sees. */
	private static String rows(final AdapterView<?> list, final int n) throws Exception {
		// The adapter count and the drawn rows must both match, so getChildAt(i) below finds a
		// laid-out row.
		Robo.waitFor(() -> list.getAdapter().getCount() == n && list.getChildCount() == n);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++)
			s.append(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText()).append(';');
		return s.toString();
	}

	private static void click(AdapterView<?> list, int i) {
		list.performItemClick(list.getChildAt(i), i, i);
	}

	/**
	 * Reads one pixel and masks off alpha, comparing only RGB.
	 */
	private static int colour(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(5, 5) & 0xFFFFFF;
	}

	@Test
	public void secondHomeTabShowsRecommendedGoodsAndACellOpensItsPage() throws Exception {
		HomeFragment.lin_tab2.performClick();
		HomeFragmentTwo two = null;
		// The second tab's fragment is looked up among the child fragments of main.hf.
		for (Fragment f : main.hf.getChildFragmentManager().getFragments())
			if (f instanceof HomeFragmentTwo)
				two = (HomeFragmentTwo) f;
		AdapterView<?> grid = (AdapterView<?>) two.getView().findViewById(R.id.pullablegridview);
		assertEquals("原木音乐盒;手写情书信笺套装;星空投影灯;纸雕台灯;", rows(grid, 4));
		// Cell 2 is 星空投影灯, and its goods page shows that title.
		click(grid, 2);
		final BabyDetailsActivity baby = Robo.next(main, BabyDetailsActivity.class);
		Robo.waitFor(() -> "星空投影灯".equals(((TextView) baby.findViewById(R.id.txt_titiles)).getText().toString()));
	}

	@Test
	public void goodsPagePictureOpensTheBigImagesAtTheTappedOne() throws Exception {
		Map<String, String> good = new HashMap<String, String>();
		good.put("goodid", "7");
		// The goods page takes its good id from the mapbrand extra, which must be a Serializable
		// map.
		BabyDetailsActivity baby = Robolectric.buildActivity(BabyDetailsActivity.class,
				new Intent(main, BabyDetailsActivity.class).putExtra("mapbrand", (java.io.Serializable) good)).setup().get();
		final ViewPager pics = (ViewPager) baby.findViewById(R.id.vPagers);
		// Three pictures, with two pages already built.
		Robo.waitFor(() -> pics.getAdapter().getCount() == 3 && pics.getChildCount() == 2);
		// The page tagged 1 is the second picture, and the viewer must open on that same index.
		for (int i = 0; i < pics.getChildCount(); i++)
			if (Integer.valueOf(1).equals(pics.getChildAt(i).getTag()))
				pics.getChildAt(i).performClick();
		ImageSeeActivity see = Robo.next(baby, ImageSeeActivity.class);
		final ViewPager big = (ViewPager) see.findViewById(R.id.vPager);
		assertEquals(3, big.getAdapter().getCount());
		assertEquals(1, big.getCurrentItem());
		// Passes once the page at the current scroll position shows a decoded bitmap of the
		// expected colour, meaning the tapped picture has loaded.
		Robo.waitFor(() -> {
			for (int i = 0; i < big.getChildCount(); i++) {
				ImageView v = (ImageView) big.getChildAt(i);
				if (v.getLeft() == big.getScrollX() && v.getDrawable() instanceof BitmapDrawable && colour(v) == 0x8e7cc3)
					return true;
			}
			return false;
		});
	}

	@Test
	public void collectedGoodsAndFollowedBrandsListAndOpenTheirPages() throws Exception {
		logIn("1");
		LinearLayout bao = (LinearLayout) main.findViewById(R.id.lin_bao1);
		// Child 0 of lin_bao1 lists collected goods and child 2 lists followed brands. Both open
		// in BadyStateActivity.
		bao.getChildAt(0).performClick();
		BadyStateActivity goods = Robo.next(main, BadyStateActivity.class);
		assertEquals("收藏的宝贝", ((TextView) goods.findViewById(R.id.txt_titiles)).getText().toString());
		AdapterView<?> list = (AdapterView<?>) goods.findViewById(R.id.pullablelistview);
		assertEquals("原木音乐盒;星空投影灯;", rows(list, 2));
		click(list, 0);
		Intent opened = shadowOf(goods).getNextStartedActivity();
		assertEquals(BabyDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// A row passes its own map, title included, to the goods page.
		assertEquals("原木音乐盒", ((Map<?, ?>) opened.getSerializableExtra("mapbrand")).get("title"));

		bao.getChildAt(2).performClick();
		BadyStateActivity brands = Robo.next(main, BadyStateActivity.class);
		list = (AdapterView<?>) brands.findViewById(R.id.pullablelistview);
		assertEquals("花间;", rows(list, 1));
		click(list, 0);
		BrandMenuActivity brand = Robo.next(brands, BrandMenuActivity.class);
		assertEquals("花间", ((TextView) brand.findViewById(R.id.txt_titiles)).getText().toString());
	}

	@Test
	public void browseHistoryShowsTheFootprintsAndSaysWhenThereAreNone() throws Exception {
		logIn("1");
		main.findViewById(R.id.rel_i12).performClick();
		ListLogActivity log = Robo.next(main, ListLogActivity.class);
		assertEquals("我的足迹", ((TextView) log.findViewById(R.id.txt_titiles)).getText().toString());
		assertEquals("星空投影灯;手写情书信笺套装;原木音乐盒;", rows((AdapterView<?>) log.findViewById(R.id.pullablelistview), 3));

		// Member 2 has no footprints: the screen toasts and the list stays empty.
		logIn("2");
		main.findViewById(R.id.rel_i12).performClick();
		final ListLogActivity none = Robo.next(main, ListLogActivity.class);
		Robo.waitFor(() -> "暂无我的足迹".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((AdapterView<?>) none.findViewById(R.id.pullablelistview)).getCount());
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndTheServerKeepsASentOne() throws Exception {
		logIn("1");
		main.findViewById(R.id.rel_i6).performClick();
		final FeedbackActivity fb = Robo.next(main, FeedbackActivity.class);
		// An empty text is refused with a toast, and the screen stays open.
		fb.findViewById(R.id.txt_sub).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(!fb.isFinishing());
		((EditText) fb.findViewById(R.id.edi_feedback)).setText("希望多些手工礼物");
		fb.findViewById(R.id.txt_sub).performClick();
		Robo.waitFor(() -> fb.isFinishing());
		// Reads back what the stub stored, proving the send reached it with the member id.
		InputStream in = new URL("http://127.0.0.1/shopstub/feedback").openStream();
		String kept = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(kept, kept.contains("\"memberid\":\"1\",\"content\":\"希望多些手工礼物\""));
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() throws Exception {
		main.findViewById(R.id.rel_i7).performClick();
		AboutActivity about = Robo.next(main, AboutActivity.class);
		// Name and version are shown on two lines.
		assertEquals("任性点\nV1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
	}

	@Test
	public void updateDialogDownloadsTheApkAndOpensTheInstallerOnIt() throws Exception {
		// Single-element arrays let the lambdas hand results back out.
		final TextView[] now = new TextView[1];
		Robo.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView t = (TextView) d.findViewById(R.id.tipTextView);
				if (d.isShowing() && t != null && "立即更新".equals(t.getText().toString()))
					now[0] = t;
			}
			return now[0] != null;
		});
		// Tapping the update button starts the download behind a progress dialog.
		now[0].performClick();
		final ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		final Intent[] install = new Intent[1];
		Robo.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The read grant lets the installer open the content URI.
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The progress reaches 100 and the dialog closes before the installer opens.
		assertEquals(100, pd.getProgress());
		assertTrue(!pd.isShowing());
		assertEquals("content://com.example.waywardpoint.fileprovider/apk/WaywardPoint.apk", install[0].getData().toString());
		byte[] apk = java.nio.file.Files.readAllBytes(new java.io.File(main.getExternalFilesDir(null), "WaywardPoint.apk").toPath());
		// An APK is a zip archive, so the saved file must start with the zip signature.
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
	}

	@Test
	public void aFailedApkDownloadSaysSo() throws Exception {
		// A download that fails must toast and must not open the installer.
		new ApkUpdate("http://app.example:7070/app/missing.apk", main).setStart();
		Robo.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}
}
