/*
 * Downloads an APK over HTTP on a background thread while a modal horizontal progress dialog shows
 * the percent, then asks the system installer to open the file. setStart shows the dialog and
 * starts the thread. The thread calls download and returns to the UI thread with runOnUiThread,
 * both for each progress step and for the result. The dialog is dismissed before either the
 * failure toast or the install intent.
 */
package com.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本APK并打开安装
 */
public class ApkUpdate {
	private String url;
	private Activity activity;
	private ProgressDialog pd;

	public ApkUpdate(String url, Activity activity) {
		// Trimmed once here; a null URL throws here, at construction.
		this.url = url.trim();
		this.activity = activity;
	}

	/** 开始下载 */
	public void setStart() {
		pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载新版本...");
		// Not cancelable, so the dialog stays until download returns, either with a file or with
		// null.
		pd.setCancelable(false);
		pd.show();
		new Thread() {
			public void run() {
				final File file = download();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						if (file == null) {
							Toast.makeText(activity.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.fromFile(file);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0起不能传file://，经FileProvider给安装器读权限
								uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
							intent.setDataAndType(uri, "application/vnd.android.package-archive");
							activity.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(activity.getApplicationContext(), "安装失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** 下载到外部存储的应用目录，失败返回null */
	private File download() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 counts as a failed download and shows 下载失败.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// -1 when the server sends no length, in which case the progress stays at 0.
			final int length = conn.getContentLength();
			// A fixed file name, so each download overwrites the previous APK.
			File file = new File(activity.getExternalFilesDir(null), "WaywardPoint.apk");
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len, count = 0, last = -1;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				// count * 100L uses long math so large files do not overflow: 52,428,800 of
				// 104,857,600 bytes gives 50.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				// The UI thread gets a post only when the whole percent changes, so there are at
				// most about 101 posts, not one per 8KB chunk.
				if (progress == last) {
					continue;
				}
				last = progress;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						pd.setProgress(progress);
					}
				});
			}
			fos.close();
			is.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a timeout, ends in null.
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
