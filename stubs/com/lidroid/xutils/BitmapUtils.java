// Stand-in for xUtils 2's BitmapUtils: loads images from URLs into ImageViews. display() shows the
// loading image at once, then looks in a memory cache, a disk cache under getCacheDir() and the
// network (background threads), and sets the bitmap on the main thread if the view still wants that URL.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapUtils {
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>(); // main thread only
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	private final DefaultBitmapLoadCallBack<ImageView> callBack = new DefaultBitmapLoadCallBack<ImageView>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final File cacheDir;
	private boolean paused;

	public BitmapUtils(Context context) {
		cacheDir = new File(context.getCacheDir(), "xbitmap");
		pool.allowCoreThreadTimeOut(true);
	}

	public void configDefaultLoadingImage(int resId) {
		config.setLoadingImage(resId);
	}

	public void configDefaultImageLoadAnimation(Animation animation) {
		config.setAnimation(animation);
	}

	public void display(final ImageView view, final String url) {
		wanted.remove(view);
		Bitmap cached = url == null ? null : memory.get(url);
		if (cached != null) {
			callBack.onLoadCompleted(view, url, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		view.setImageResource(config.getLoadingImage());
		if (url == null || url.trim().length() == 0) return;
		wanted.put(view, url);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				waitWhilePaused();
				File file = new File(cacheDir, fileName(url));
				BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
				if (!file.exists()) {
					download(url, file);
					from = BitmapLoadFrom.URI;
				}
				// The file is decoded at full size here, whereas xUtils' BitmapUtils scales the
				// image down to the configured maximum bitmap size.
				final Bitmap bitmap = decode(file);
				// A failed decode deletes the cached file and leaves the loading image showing,
				// with no failure callback; xUtils' BitmapUtils reports failures through the
				// callback's onLoadFailed, which shows the configured load-failed image.
				if (bitmap == null) {
					file.delete();
					return;
				}
				final BitmapLoadFrom loadFrom = from;
				handler.post(new Runnable() {
					@Override
					public void run() {
						memory.put(url, bitmap);
						if (url.equals(wanted.get(view))) {
							wanted.remove(view);
							callBack.onLoadCompleted(view, url, bitmap, config, loadFrom);
						}
					}
				});
			}
		});
	}

	public void clearDiskCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) f.delete();
		}
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	private synchronized void waitWhilePaused() {
		while (paused) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static Bitmap decode(File file) {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private void download(String url, File file) {
		File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			cacheDir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
				out.close();
				in.close();
				tmp.renameTo(file);
			}
			conn.disconnect();
		} catch (Exception e) {
			tmp.delete();
		}
	}

	private static String fileName(String url) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
