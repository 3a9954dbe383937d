/*
 * Unrelated static helpers with no shared state. They cover date arithmetic, screen and density
 * values, object and bitmap conversions, and stretching a list or grid to the height of all its
 * rows so it can sit inside a scroll view.
 */
package com.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 常用工具方法
 */
public class FactoryTools {

	/**
	 * 两个日期（yyyy-MM-dd，后面可带时间）相差的天数，第二个减第一个；日期无法解析时为0
	 */
	public static int daysBetween(String date1, String date2) {
		// Parsing stops after the pattern, so any time text after the date is ignored and only
		// whole days count.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));// 按整天计算，不受夏令时影响
		try {
			// A null or unparsable date throws and the method returns 0, the same as two equal
			// dates.
			Date d1 = sdf.parse(date1.trim());
			Date d2 = sdf.parse(date2.trim());
			// Both dates are midnight UTC, so the division is exact: the 1st to the 3rd of a month
			// gives 2, and the reverse gives -2.
			return (int) ((d2.getTime() - d1.getTime()) / (24L * 60 * 60 * 1000));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 33dp at density 1.5 is 49.5, and 49.5 + 0.5
		// gives 50.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 从文件读取序列化对象 */
	public static Object getReadObject(String path) throws Exception {
		// A missing file or an unreadable object throws to the caller.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	/** 把对象序列化写入文件，目录不存在时创建 */
	public static void getWriteObject(Object obj, String path) {
		ObjectOutputStream oos = null;
		try {
			File file = new File(path);
			// getParentFile is null for a bare file name, and then the file is written in the
			// current directory.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(obj);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) oos.close();
			} catch (Exception e) {
			}
		}
	}

	/** 当前应用版本名，取不到时为"" */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** 屏幕尺寸（像素）：[0]高，[1]宽 */
	public static int[] getWindowManager(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// The order is height then width, which is easy to swap by mistake.
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	/** byte[]转Bitmap */
	public static Bitmap getbitmap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		// decodeByteArray also returns null when the bytes are not an image.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** Bitmap转byte[]（PNG） */
	public static byte[] getbyte(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 重新设置控件高度：ListView/GridView按子项总高度撑开（numColumns为列数，便于放进ScrollView），
	 * 其他控件按已改好的LayoutParams重新布局
	 */
	public static void setViewTreeHeight(View view, int numColumns) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Views that are not lists, or have no adapter or no LayoutParams, skip measuring, but a
		// view with LayoutParams still gets them set again so changes the caller made take effect.
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null && params != null) {
			AbsListView lv = (AbsListView) view;
			ListAdapter adapter = lv.getAdapter();
			// Clamping to 1 prevents a division by zero and a loop that never advances i.
			int columns = Math.max(numColumns, 1);
			// Each item gets at most one column's width once the view has a width; before the
			// first layout the width is 0, so items measure unbounded.
			int width = View.MeasureSpec.makeMeasureSpec(
					Math.max(lv.getWidth() / columns, 0),
					lv.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
			int total = 0;
			int rows = 0;
			// Only the first item of each row is measured, and its height stands for the row: 7
			// items in 3 columns measure items 0, 3 and 6, which gives 3 rows.
			for (int i = 0; i < adapter.getCount(); i += columns) {
				View item = adapter.getView(i, null, lv);
				item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				total += item.getMeasuredHeight();
				rows++;
			}
			// Dividers or spacing come only between rows: 3 rows of 100px with 10px spacing give
			// 320px, plus the padding.
			if (view instanceof ListView && rows > 1) {
				total += ((ListView) view).getDividerHeight() * (rows - 1);
			} else if (view instanceof GridView && rows > 1) {
				total += ((GridView) view).getVerticalSpacing() * (rows - 1);
			}
			params.height = total + lv.getPaddingTop() + lv.getPaddingBottom();
		}
		if (params != null) {
			view.setLayoutParams(params);
		}
	}
}
