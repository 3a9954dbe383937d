/*
 * Covers app start: GuideActivty shows a three-page guide on first launch and moves on to
 * MainActivity from its last page. When first_prefs already holds the current version, the guide
 * finishes at once and opens MainActivity with five tabs. The "我" tab opens login while logged
 * out. The static login is cleared before every test so each one starts logged out.
 */
package com.dralabex.waywardpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.tool.FactoryTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Before
	public void loggedOut() {
		// Static state from another test would change which screen the "我" tab opens.
		MainActivity.maplogin = null;
	}

	/** The README's start command: first launch, the guide, then the main screen; screenshots of both. */
	@Test
	public void firstLaunchShowsThreeGuidePagesAndTheLastOpensMain() throws Exception {
		GuideActivty guide = Robolectric.buildActivity(GuideActivty.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		Robo.screenshot(guide, "guide");
		// Jumps to the last page without animation. Idling the main looper lets that page be laid
		// out before its views are searched.
		pager.setCurrentItem(2, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Only the last page has a click listener, and clicking it finishes the guide.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		assertTrue(guide.isFinishing());
		MainActivity main = Robo.next(guide, MainActivity.class);
		Robo.waitFor(() -> ((android.widget.ListView) main.findViewById(R.id.pullablelistview)).getChildCount() > 0);
		main.findViewById(R.id.img_iv).setAlpha(0); // where the splash fades to (Robolectric draws no animation)
		Robo.screenshot(main, "main");
	}

	@Test
	public void laterLaunchGoesStraightToMainWithFiveTabs() throws Exception {
		// Storing the current version under isFirstIn marks the guide as already seen for this
		// version.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_prefs", 0).edit()
				.putString("isFirstIn", FactoryTools.getVersion(RuntimeEnvironment.getApplication())).commit();
		GuideActivty guide = Robolectric.buildActivity(GuideActivty.class).setup().get();
		assertTrue(guide.isFinishing());
		MainActivity main = Robo.next(guide, MainActivity.class);
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		assertEquals(5, tabs.getAdapter().getCount());
		assertEquals(5, main.mPager.getAdapter().getCount());
		// Tab 2 moves the pager to page 2, so tabs map one-to-one onto pager pages.
		tabs.performItemClick(null, 2, 2);
		assertEquals(2, main.mPager.getCurrentItem());
	}

	@Test
	public void meTabOpensLoginWhileLoggedOutAndTheLoginBarCloses() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		// While logged out, the "我" tab (4) leaves the pager on page 0 and opens login instead.
		tabs.performItemClick(null, 4, 4);
		assertEquals(0, main.mPager.getCurrentItem());
		Robo.next(main, LoginActivity.class);
		LinearLayout bar = main.lin_closelogin;
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Child 2 of the login bar opens login again, and child 0 hides the bar.
		bar.getChildAt(2).performClick();
		Robo.next(main, LoginActivity.class);
		bar.getChildAt(0).performClick();
		Robo.waitFor(() -> bar.getVisibility() == View.GONE);
	}
}
