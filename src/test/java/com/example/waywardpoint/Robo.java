/*
 * Static helpers shared by the Robolectric tests. waitFor bridges to background threads: it keeps
 * running the main looper, where their callbacks are posted, until a condition holds. The other
 * helpers start a recorded activity, render a window to PNG, and switch networks. reseed hands an
 * edited seed file to ShopStub.reset() through the shopstub.data system property, which is set
 * only for that call.
 */
package com.example.waywardpoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: wait for the app's own network threads, follow started activities, save screenshots. */
public final class Robo {

	private Robo() {
	}

	/** Runs the main looper until the condition holds (the app's requests run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 30000 ms limit means a reply that never comes fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs whatever the worker threads have posted so far, so the condition
			// sees their effects; a condition already true returns after one pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the last pass
			// still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives the worker threads time between idle passes instead of
			// spinning.
			Thread.sleep(20);
		}
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Each call takes one intent off the shadow's record, so a second call for the same start
		// gets null and fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Expects an explicit intent, since getComponent() must not be null; no intent and a
		// different class both end in the AssertionError.
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		// setup() runs create, start, post-create, resume and visible, and passing the intent lets
		// the new activity read its extras.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Draws the activity's window into target/screenshots/NAME.png. */
	public static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The path is relative to the working directory, so the file lands under the project's
		// target folder when tests run from the project root.
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
	}

	/** Takes the device's networks down, or brings them back up. */
	public static void online(boolean up) {
		// Every known network is switched, so the app sees the same state whichever NetworkInfo it
		// asks for: up=false gives DISCONNECTED, up=true CONNECTED.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Reloads the stand-in server with its seed data changed by edit; ShopStub.reset() restores it. */
	public static void reseed(Consumer<JsonObject> edit) throws Exception {
		File f = File.createTempFile("shopstub", ".json");
		// The seed file is parsed afresh on each call, so edits never stack across reseed calls;
		// edit changes this tree in place.
		JsonObject data = JsonParser.parseReader(new FileReader("stubs/shopstub/data.json")).getAsJsonObject();
		edit.accept(data);
		java.nio.file.Files.write(f.toPath(), data.toString().getBytes("UTF-8"));
		System.setProperty("shopstub.data", f.getPath()); // read by the server's reload
		shopstub.ShopStub.reset();
		// Cleared straight after the reload, so a later ShopStub.reset() without reseed goes back
		// to the checked-in seed data.
		System.clearProperty("shopstub.data");
		f.delete();
	}
}
