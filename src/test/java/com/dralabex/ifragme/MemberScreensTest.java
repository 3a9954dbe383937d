/*
 * Tests member account screens that start logged out: registering, resetting a forgotten password,
 * and from the "我" tab changing the nickname, the avatar and the login password. start() rebuilds
 * MainActivity with maplogin and mapobject cleared, and every helper navigates from that instance:
 * login() opens the login screen, meTab() logs in the seed member, and personalData() goes on from
 * the tab. Results are checked in three places: the static login map, the views on the "我" tab
 * through IFragment's static fields, and the shop, whose raw JSON api() fetches and the tests
 * match as substrings. Stored passwords are compared as MD5.md5crypt hashes in the "login"
 * preferences.
 */
package com.dralabex.ifragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralabex.registered.RegisteredActivity1;
import com.dralabex.waywardpoint.IFragment;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.R;
import com.example.waywardpoint.Robo;
import com.tool.HttpUtils;
import com.tool.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, forgotten password (from the login screen); nickname, avatar, password change (from the "我" tab). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberScreensTest {
	/**
	 * Rebuilt in start() for every test; helpers that move between screens read it.
	 */
	private MainActivity main;

	@Before
	public void start() {
		shopstub.ShopStub.reset();
		MainActivity.maplogin = null;
		// Clearing mapobject as well as maplogin makes MainActivity start with no saved login.
		MainActivity.mapobject = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void registerRefusesATakenPhoneThenMakesTheMemberAndLogsIn() throws Exception {
		LoginActivity login = login();
		// txt_regs opens RegisteredActivity1 as the register screen; the same class is the reset
		// screen in the next test.
		login.findViewById(R.id.txt_regs).performClick();
		RegisteredActivity1 reg = Robo.next(login, RegisteredActivity1.class);
		assertEquals("注册", text(reg, R.id.txt_titiles));
		type(reg, R.id.edit_user, "13800000000");
		type(reg, R.id.edit_pwd, "abcdef");
		reg.findViewById(R.id.but_login).performClick();
		// The first number belongs to the seed member that meTab logs in as, so registering it is
		// refused.
		Robo.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.edit_user, "13700000000");
		reg.findViewById(R.id.but_login).performClick();
		// The screen finishes only after the request succeeds; by then the new member is logged
		// in, as the next three checks show.
		Robo.waitFor(reg::isFinishing);
		assertEquals("13700000000", MainActivity.maplogin.get("mobile"));
		assertEquals("13700000000", IFragment.txt_nin.getText().toString());
		// The preference keeps the md5crypt hash, not the typed password.
		assertEquals(MD5.md5crypt("abcdef"), prefs().getString("password", ""));
	}

	@Test
	public void forgotPasswordRefusesAnUnknownPhoneThenSetsTheNewPasswordAndLogsIn() throws Exception {
		LoginActivity login = login();
		type(login, R.id.edit_user, "13600000000");
		login.findViewById(R.id.txt_wang).performClick();
		RegisteredActivity1 reset = Robo.next(login, RegisteredActivity1.class);
		// The number typed on the login screen carries over into the reset screen.
		assertEquals("13600000000", text(reset, R.id.edit_user));
		type(reset, R.id.edit_pwd, "abcdef");
		reset.findViewById(R.id.but_login).performClick();
		Robo.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.edit_user, "13900000000");
		reset.findViewById(R.id.but_login).performClick();
		Robo.waitFor(reset::isFinishing);
		// The reset logs in member 2, the owner of the second number.
		assertEquals("2", MainActivity.maplogin.get("memberid"));
		assertEquals(MD5.md5crypt("abcdef"), prefs().getString("password", ""));
	}

	@Test
	public void nicknameChangeRefusesAnEmptyOneAndShowsOnTheMeTab() throws Exception {
		PersonalDataActivity pd = personalData();
		assertEquals("小任", text(pd, R.id.txt_nin));
		pd.findViewById(R.id.rel_i2).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText edi = (EditText) d.findViewById(R.id.edi_nin);
		// A single space is refused as an empty nickname.
		edi.setText(" ");
		d.findViewById(R.id.txt_sub).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		edi.setText("任性的我");
		d.findViewById(R.id.txt_sub).performClick();
		// The dialog closes after the update; the new nickname must then show on this screen, on
		// the "我" tab and at the shop.
		Robo.waitFor(() -> !d.isShowing());
		assertEquals("任性的我", text(pd, R.id.txt_nin));
		assertEquals("任性的我", IFragment.txt_nin.getText().toString());
		assertTrue(api("member/info?memberid=1").contains("\"nickname\":\"任性的我\""));
	}

	@Test
	public void pickedAvatarIsUploadedAndShowsHereAndOnTheMeTab() throws Exception {
		PersonalDataActivity pd = personalData();
		File picked = new File(pd.getCacheDir(), "picked.png");
		// A 300×240 solid blue PNG; pixel (100, 100) lies inside it, and every check below reads
		// that pixel.
		Bitmap blue = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(picked);
		blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		pd.findViewById(R.id.rel_i1).performClick();
		// tipTextView1 in the dialog starts an ACTION_PICK request, whose intent is checked and
		// then answered with the file's URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView1).performClick();
		Intent pick = shadowOf(pd).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(pd).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The upload is asynchronous, and the head path in maplogin changes to one under
		// /img/head/ when it has finished.
		Robo.waitFor(() -> MainActivity.maplogin.get("head").contains("/img/head/"));
		String head = MainActivity.maplogin.get("head");
		assertTrue(api("member/info?memberid=1").contains(head));
		// Fetches the uploaded image back from the shop to show that the picked pixels were
		// stored.
		assertEquals(Color.BLUE, HttpUtils.getHttpBitmap(head).getPixel(100, 100));
		assertEquals(Color.BLUE, pixel((ImageView) pd.findViewById(R.id.img_heads)));
		assertEquals(Color.BLUE, pixel(IFragment.img_heads));
	}

	@Test
	public void passwordChangeRefusesMismatchAndWrongOldThenTheStoredPasswordFollows() throws Exception {
		meTab();
		// rel_i8 on the "我" tab opens the password change screen.
		main.findViewById(R.id.rel_i8).performClick();
		PasswordUpdateActivity pu = Robo.next(main, PasswordUpdateActivity.class);
		type(pu, R.id.edit_oldpwd, "123456");
		type(pu, R.id.edit_pwd, "abcdef");
		type(pu, R.id.edit_pwds, "abcdeg");
		pu.findViewById(R.id.but_sub).performClick();
		// The mismatch is read at once, without waiting, because it is refused before any request.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(pu, R.id.edit_oldpwd, "111111");
		type(pu, R.id.edit_pwds, "abcdef");
		pu.findViewById(R.id.but_sub).performClick();
		// The old password is checked by the shop, so this toast comes later and is waited for.
		Robo.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(pu, R.id.edit_oldpwd, "123456");
		pu.findViewById(R.id.but_sub).performClick();
		Robo.waitFor(pu::isFinishing);
		String pwd = prefs().getString("password", "");
		assertEquals(MD5.md5crypt("abcdef"), pwd);
		// Logging in with the stored hash gives an empty error, so the shop took the new password.
		assertTrue(api("member/login?mobile=13800000000&password=" + pwd).contains("\"error\":\"\""));
	}

	/** The "我" tab, logged out: it opens the login screen. */
	private LoginActivity login() {
		((GridView) main.findViewById(R.id.grid_views)).performItemClick(null, 4, 4);
		// Grid position 4 is the "我" tab; while logged out it starts LoginActivity.
		return Robo.next(main, LoginActivity.class);
	}

	/** Logs in as the seed member and opens the "我" tab. */
	private void meTab() throws Exception {
		LoginActivity login = login();
		type(login, R.id.edit_user, "13800000000");
		type(login, R.id.edit_pwd, "123456");
		login.findViewById(R.id.but_login).performClick();
		// The login screen finishes once the asynchronous login succeeds.
		Robo.waitFor(login::isFinishing);
		((GridView) main.findViewById(R.id.grid_views)).performItemClick(null, 4, 4);
		// With a member logged in, the same grid click now shows page 4 instead of the login
		// screen.
		assertEquals(4, main.mPager.getCurrentItem());
	}

	private PersonalDataActivity personalData() throws Exception {
		meTab();
		main.findViewById(R.id.txt_she).performClick();
		return Robo.next(main, PersonalDataActivity.class);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int pixel(ImageView v) {
		// Assumes the ImageView holds a BitmapDrawable, or the cast throws; reads the same pixel
		// the picked image was checked at.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(100, 100);
	}

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
	}

	private static String api(String query) throws Exception {
		try (Scanner s = new Scanner(new URL(HttpUtils.path + query).openStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole response as one token.
			return s.useDelimiter("\\A").next();
		}
	}
}
