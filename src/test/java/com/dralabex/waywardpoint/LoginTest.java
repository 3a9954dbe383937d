/*
 * Holds the login tests plus helpers that other test classes reuse. start() clears static login
 * state and builds MainActivity. submit() fills in and presses login. logIn() goes through the
 * login bar and waits for success. texts() joins view texts for a single assertion. shot() hides
 * the splash before a screenshot.
 */
package com.dralabex.waywardpoint;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;
import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.tool.MD5;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

@RunWith(AppTestRunner.class)
public class LoginTest {

	@Before
	public void seed() {
		shopstub.ShopStub.reset();
	}

	/** Starts the app as after a process start. */
	public static MainActivity start() {
		// Both static maps outlive activities, so clearing them makes the build behave as after a
		// process start.
		MainActivity.maplogin = null;
		MainActivity.mapobject = null;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void submit(LoginActivity login, String mobile, String pwd) {
		((EditText) login.findViewById(R.id.edit_user)).setText(mobile);
		((EditText) login.findViewById(R.id.edit_pwd)).setText(pwd);
		View button = login.findViewById(R.id.but_login);
		// performClick returns true only when a click listener ran, so a disabled or unwired
		// button fails here.
		assertTrue(button.isEnabled() && button.performClick());
	}

	public static MainActivity logIn(String mobile, String pwd) throws Exception {
		MainActivity main = start();
		main.lin_closelogin.getChildAt(2).performClick();
		LoginActivity login = Robo.next(main, LoginActivity.class);
		submit(login, mobile, pwd);
		// The login screen finishes only on success.
		Robo.waitFor(login::isFinishing);
		return main;
	}

	/**
	 * Joins the texts with commas and turns newlines into spaces; for example "a" and "b\nc" give
	 * "a,b c". At least one id is needed, because substring(1) drops the leading comma.
	 */
	public static String texts(View root, int... ids) {
		String s = "";
		for (int id : ids)
			s += "," + ((TextView) root.findViewById(id)).getText().toString().replace('\n', ' ');
		return s.substring(1);
	}

	/** Screenshot once the start splash has faded (a screenshot misses an animation's end). */
	public static void shot(MainActivity main, String name) throws Exception {
		View splash = main.findViewById(R.id.img_iv);
		// Clearing the animation and hiding the splash leaves the screen as it is once the fade
		// has ended.
		splash.clearAnimation();
		splash.setVisibility(View.GONE);
		Robo.screenshot(main, name);
	}

	@Test
	public void wrongPasswordIsRefusedTheRightOneLogsInUntilLogOut() throws Exception {
		MainActivity main = start();
		((GridView) main.findViewById(R.id.grid_views)).performItemClick(null, 4, 4);
		LoginActivity login = Robo.next(main, LoginActivity.class);
		// A wrong password toasts, leaves maplogin null and keeps the login screen open for a
		// retry.
		submit(login, "13900000000", "000000");
		Robo.waitFor(() -> "密码或用户名错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MainActivity.maplogin);
		submit(login, "13900000000", "654321"); // member 2 has no head image
		Robo.waitFor(login::isFinishing);
		// The nickname is read through IFragment's static txt_nin.
		assertEquals("阿点", IFragment.txt_nin.getText().toString());
		assertEquals(View.GONE, main.lin_closelogin.getVisibility());
		main.mPager.setCurrentItem(4);
		main.findViewById(R.id.rel_i9).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView).performClick();
		Robo.next(main, LoginActivity.class);
		assertEquals(View.VISIBLE, main.lin_closelogin.getVisibility());
		// After logging out, a fresh start does not log in again.
		start();
		assertNull(MainActivity.maplogin);
	}

	@Test
	public void storedPasswordLogsInAtStartUntilTheServerRefusesIt() throws Exception {
		logIn("13800000000", "123456");
		MainActivity main = start();
		assertTrue(new java.io.File(main.getFilesDir(), "WaywardPoint/TableDate.obj").exists()); // kept where no other app writes
		assertEquals("小任", IFragment.txt_nin.getText().toString());
		// Replaces the stored hash with a different password's hash, so the next start's automatic
		// login is refused by the server.
		main.getSharedPreferences("login", 0).edit().putString("password", MD5.md5crypt("654321")).commit();
		main = start();
		Robo.waitFor(() -> "密码错误，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		Robo.next(main, LoginActivity.class);
		assertEquals(View.VISIBLE, main.lin_closelogin.getVisibility());
	}
}
