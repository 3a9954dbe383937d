/*
 * Shows the detail screen for one good, whose goodid comes from the "mapbrand" intent extra: it
 * loads the good, fills the title, price ranges, summary and an image pager, and checks or toggles
 * whether the logged-in member has collected it. A SlidingMenu fades the header in as it scrolls;
 * when its menu callback reports false, it builds a web detail page once, plus an optional
 * attribute list. The buy and add-to-bag buttons open a bottom popup where the user picks one
 * option per property and a quantity. The chosen options are kept in strcolorsize and looked up in
 * badyds.portattr for stock and price. Server calls go through HttpUtils with a Handler that
 * receives the response text in msg.obj, and badyds must be loaded before the popup or the detail
 * page can work.
 */
package com.dralabex.homefragme;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.BabyDetails;
import com.dralabex.ifragme.ConfirmOrderActivity;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.ShoppingBagFragment;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.myadapter.MyPagerAdapter;
import com.myscrollview.SlidingMenu;
import com.myscrollview.SlidingMenu.OnScrollChangedListener;
import com.myscrollview.SlidingMenu.OnScrollMenu;
import com.myscrollview.YsnowScrollView;
import com.myscrollview.YsnowScrollViewPageOne;
import com.myscrollview.YsnowWebView;
import com.braberia.FlowLayout;
import com.braberia.MyProgressDialog;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyDetailsActivity extends FragmentActivity implements
		OnScrollChangedListener {

	/**
	 * Image pager. InitVPager(null) looks it up, so that call must run before InitVPager(badyd)
	 * sets its real adapter.
	 */
	private ViewPager mPager;
	private PullToRefreshListView mPullListView;
	private ListView lisviwe;
	private MyAdapter myadapter;
	private GridView grid_view;
	private SlidingMenu expanded_menu;
	private LinearLayout lin_head;
	private TextView txt_numbers;
	private YsnowWebView webview;
	/**
	 * Tab labels for grid_view. It starts with one tab; the load handler swaps in two labels when
	 * the good has attrrelateddata, and the array length also sets the column count.
	 */
	private String[] datalis = { "宝贝详情" };
	/**
	 * Index of the highlighted tab that MyAdapter draws in red; onItemClick updates it.
	 */
	private int selectindex = 0;
	/**
	 * Intent extra map; only its "goodid" entry is read, for every request and for the order
	 * screen.
	 */
	private Map<String, String> mapbrand = new HashMap<String, String>();
	/**
	 * Pages for mPager: a single placeholder image at first, cleared and refilled with detail
	 * images once the good loads.
	 */
	private List<View> VPagerViews = new ArrayList<View>();
	private LinearLayout lin_collection;
	public PopupWindow popup = null;
	/**
	 * The loaded good, null until good/info answers. Gson assigns it before the error field is
	 * checked, so it can be non-null while error is non-empty, which is why InitPopup tests both.
	 */
	public BabyDetails badyds = null;
	/**
	 * Selected options joined by "_" in the order of badyds.prop keys, for example "红_XL". It is
	 * "" when nothing is chosen and "-1" for a good without properties; it is sent as "portattr".
	 */
	private String strcolorsize = "";
	/**
	 * Every option name of every property, each prefixed by "_", rebuilt in AddAttribute and
	 * passed to the order screen.
	 */
	private String classcolorsize = "";
	/**
	 * Stock as a string: the count of each option in turn while options are built, then the
	 * p_count of the matched combination. The buy check parses it as the upper limit.
	 */
	String kucount;
	/**
	 * Quantity in the popup, reset to 1 each time it opens, and sent as "count".
	 */
	private int jcount = 1;
	/**
	 * Price of the matched combination: p_vprice when the good has a non-empty activityid, else
	 * p_price.
	 */
	private String p_price = "";
	/**
	 * Container for the web detail page, created in InitViewPager.
	 */
	private LinearLayout linbaby1 = null;
	/**
	 * Attribute list, created only when attrrelateddata exists, so it may stay null.
	 */
	private LinearLayout linbaby2 = null;
	/**
	 * Loading dialog shown while good/info is pending.
	 */
	private Dialog MyLoadDialog;
	private YsnowScrollViewPageOne scrollView;
	/**
	 * Image loader. InitPopup later switches its default loading image to default_1, and that
	 * setting stays for later loads.
	 */
	private BitmapUtils bitmapUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babydetails);
		// Placeholder image shown while the detail images download.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);// 设置下载过程中显示的图片
		mapbrand = (Map<String, String>) getIntent().getSerializableExtra(
				"mapbrand");
		lin_collection = (LinearLayout) findViewById(R.id.lin_collection);
		((ImageView) findViewById(R.id.image_vreturns)).getBackground().setAlpha(50);
		txt_numbers = (TextView) findViewById(R.id.txt_numbers);
		txt_numbers.getBackground().setAlpha(50);
		((ImageView) findViewById(R.id.image_vreturns))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
		ImageView i_seah = (ImageView) findViewById(R.id.i_seah);
		i_seah.getBackground().setAlpha(50);
		i_seah.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null MainActivity.maplogin is treated as logged out, so the bag screen is
				// opened only for a logged-in member.
				if (MainActivity.maplogin == null) {
					Intent intent = new Intent(BabyDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "请先登录哟",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(BabyDetailsActivity.this,
							ShoppingBagActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right,
							R.anim.push_out_left);
				}
			}
		});
		findViewById(R.id.txt_goshopping).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						InitPopup("加入购物袋");
					}
				});
		findViewById(R.id.txt_goumai).setBackgroundColor(
				getResources().getColor(R.color.reds));
		findViewById(R.id.txt_goumai).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						InitPopup("立即购买");
					}
				});
		// The tag holds the collection state as a Boolean. It must be set here, because the click
		// handler and the request handler cast it without a null check.
		lin_collection.setTag(false);
		lin_collection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.maplogin == null) {
					Intent intent = new Intent(BabyDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "请先登录哟",
							Toast.LENGTH_SHORT).show();
				} else {
					// The icon and tag are flipped before the request is sent; getAddCollection
					// chooses add or delete from the new tag, and its handler flips both back if
					// the server refuses.
					if ((Boolean) lin_collection.getTag()) {
						((ImageView) lin_collection.getChildAt(0))
								.setImageResource(R.drawable.sou_bady1);
						lin_collection.setTag(false);
					} else { 
						((ImageView) lin_collection.getChildAt(0))
								.setImageResource(R.drawable.sou_bady1_1);
						lin_collection.setTag(true);
					}
					getAddCollection();
				}
			}
		});
		grid_view = (GridView) findViewById(R.id.grid_view);
		myadapter = new MyAdapter();
		// One column per tab label, so the tabs share the width evenly.
		grid_view.setNumColumns(datalis.length);
		grid_view.setAdapter(myadapter);
		grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectindex = position;
				myadapter.notifyDataSetChanged();
				// Tab 0 shows the web detail page and tab 1 the attribute list.
				switch (position) {
				case 0:
					linbaby1.setVisibility(View.VISIBLE);
					// 没有属性数据时不会创建属性页
					if (linbaby2 != null) {
						linbaby2.setVisibility(View.GONE);
					}
					break;
				case 1:
					linbaby1.setVisibility(View.GONE);
					linbaby2.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});

		lin_head = (LinearLayout) findViewById(R.id.lin_head);
		// The header starts fully transparent; onScrollChanged raises its alpha as the content
		// scrolls.
		lin_head.getBackground().setAlpha(0);
		expanded_menu = (SlidingMenu) findViewById(R.id.expanded_menu);
		expanded_menu.setOnScrollListener(this);
		expanded_menu.setOnScrollMenu(new OnScrollMenu() {

			@Override
			public void onScrollChangedMenu(boolean bol) {
				// true puts the web page back at the top. false builds the detail page, but only
				// once, because webview is then set, and only after the good has loaded, because
				// InitViewPager reads badyds.
				if (bol) {
					if (webview != null) {
						webview.setScrollY(0);
					}
				} else {
					if (webview == null && badyds != null) {// the detail part needs the loaded good
						InitViewPager();
					}
				}
			}
		});
		// Finds mPager and shows a placeholder page before any data arrives; the load handler
		// later fills the pager with real images.
		InitVPager(null);
		getLoadDate();
	}

	/**
	 * 获取数据
	 */
	private void getLoadDate() {
		// The dialog stays up until the handler runs; it is dismissed first there, whatever the
		// result.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		if (MainActivity.maplogin == null) {
			MainActivity.getMapObject();
		}
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					String json = (String) msg.obj;
					// The string "exception" in msg.obj marks a failed request, and the handler
					// stops without parsing.
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					badyds = gson.fromJson(json, BabyDetails.class);
					// An empty error field means success; any other text is shown as the message.
					if (!badyds.error.equals("")) {
						Toast.makeText(getApplicationContext(), badyds.error,
								Toast.LENGTH_SHORT).show();
						return;
					}
					Log.e("msgs", json);
					((TextView) findViewById(R.id.txt_titiles))
							.setText(badyds.title);
					TextView txt = (TextView) findViewById(R.id.txt_minprice);
					// Equal min and max give one price such as "￥30"; otherwise a range such as
					// "￥30-45".
					if (badyds.minprice.equals(badyds.maxprice)) {
						txt.setText("￥" + badyds.minprice);
					} else {
						txt.setText("￥" + badyds.minprice + "-"
								+ badyds.maxprice);
					}
					txt = (TextView) findViewById(R.id.txt_ominprice);
					txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					txt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 给原价加删除线
					txt.getPaint().setAntiAlias(true); // 去锯齿
					if (badyds.omaxprice.equals(badyds.ominprice)) {
						txt.setText("￥" + badyds.ominprice);
					} else {
						txt.setText("￥" + badyds.ominprice + "-"
								+ badyds.omaxprice);
					}
					// The collection check is chained here so it runs only after the good has
					// loaded without error.
					getPanBadyCollection();
					findViewById(R.id.lin_badyd1).setVisibility(View.VISIBLE);
					// The summary block is shown first and hidden again when the summary is empty.
					if (badyds.summary.length() == 0) {
						findViewById(R.id.lin_badyd1).setVisibility(View.GONE);
					}
					// A second tab is offered only when the good has attribute data; the adapter
					// refresh redraws two columns.
					if (badyds.attrrelateddata != null) {
						datalis = new String[] { "宝贝详情", "宝贝属性" };
						grid_view.setNumColumns(datalis.length);
						myadapter.notifyDataSetChanged();
					}
					((TextView) findViewById(R.id.summary))
							.setText(badyds.summary);
					// Replaces the placeholder pager page with the detail images.
					InitVPager(badyds);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("goodid", mapbrand.get("goodid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/info", mHandler,
				this);
		//足迹
		if (MainActivity.maplogin != null&&mapbrand.get("goodid")!=null) {
			parms.put("goodid", mapbrand.get("goodid"));
			parms.put("memberid", MainActivity.maplogin.get("memberid"));
			HttpUtils.sendPostMessage(parms, HttpUtils.path
					+ "footmark/add", null, this);
		}
	}

	/**
	 * 加入或取消收藏
	 */
	private void getAddCollection() {
		// The tag was already flipped by the click, so the request and the messages follow the new
		// state.
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Map<String, String> mapjson;
					mapjson = gson.fromJson(
							msg.obj.toString(),
							new TypeToken<Map<String, String>>() {
							}.getType());
					// On success the message depends on the tag: true means the good was just
					// collected, false that it was removed.
					if (mapjson.get("error").equals("")) {
						if ((Boolean) lin_collection.getTag()) {
							Toast.makeText(getApplicationContext(), "已收藏成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "已取消成功",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								mapjson.get("error"), Toast.LENGTH_SHORT)
								.show();
						lin_collection.setTag(!(Boolean) lin_collection.getTag());// not done: back to the state before the tap
						((ImageView) lin_collection.getChildAt(0)).setImageResource((Boolean) lin_collection.getTag() ? R.drawable.sou_bady1_1 : R.drawable.sou_bady1);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
					// A parse failure also puts the tag and icon back to their state before the
					// tap.
					lin_collection.setTag(!(Boolean) lin_collection.getTag());
					((ImageView) lin_collection.getChildAt(0)).setImageResource((Boolean) lin_collection.getTag() ? R.drawable.sou_bady1_1 : R.drawable.sou_bady1);
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("goodid", mapbrand.get("goodid"));
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		// A true tag adds the good to the collection; a false tag deletes it.
		if ((Boolean) lin_collection.getTag()) {
			HttpUtils.sendPostMessage(parms, HttpUtils.path
					+ "collection/good/add", mHandler, this);
		} else {
			HttpUtils.sendPostMessage(parms, HttpUtils.path
					+ "collection/good/delete", mHandler, this);
		}
	}

	/**
	 * 判断该宝贝收藏
	 */
	private void getPanBadyCollection() {
		// Asks the server whether this member has collected the good and sets the tag and icon
		// from its "iscollection" value ("true" or anything else).
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Map<String, String> mapjson;
					mapjson = gson.fromJson(
							msg.obj.toString(),
							new TypeToken<Map<String, String>>() {
							}.getType());
					if (mapjson.get("error").equals("")) {
						if (mapjson.get("iscollection").equals("true")) {
							lin_collection.setTag(true);
							((ImageView) lin_collection.getChildAt(0))
									.setImageResource(R.drawable.sou_bady1_1);
						} else {
							lin_collection.setTag(false);
							((ImageView) lin_collection.getChildAt(0))
									.setImageResource(R.drawable.sou_bady1);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								mapjson.get("error"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
				}
				super.handleMessage(msg);
			}
		};
		// A logged-out user gets no check: the tag stays false and the call only dismisses the
		// dialog.
		if (MainActivity.maplogin == null) {
			MyLoadDialog.dismiss();
		} else {
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("goodid", mapbrand.get("goodid"));
			parms.put("memberid", MainActivity.maplogin.get("memberid"));
			HttpUtils.sendGetMessage(parms, HttpUtils.path
					+ "collection/good/check", mHandler, this);
		}
	}

	/**
	 * 加入购物袋
	 */
	private void getLoadDateShoppingBag() {

		// Posts the chosen quantity, options, goodid and memberid to cart/add; InitPopup calls it
		// only after the selection and quantity pass its checks.
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Map<String, String> mapjson;
					if (msg.obj.toString().equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					mapjson = gson.fromJson(
							msg.obj.toString(),
							new TypeToken<Map<String, String>>() {
							}.getType());
					if (mapjson.get("error").equals("")) {
						Toast.makeText(getApplicationContext(), "已加入购物袋",
								Toast.LENGTH_SHORT).show();
						// After adding, the shopping bag fragment's shared instance is reset to
						// page 1, its list cleared and reloaded, so it shows the new item.
						ShoppingBagFragment.sfa.pages = 1;
						ShoppingBagFragment.sfa.pagedata.data.clear();
						ShoppingBagFragment.sfa.getLoadDate();
						
					} else {
						Toast.makeText(getApplicationContext(),
								mapjson.get("error"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		// Logged-out users go to the login screen instead of posting.
		if (MainActivity.maplogin == null) {
			Intent intent = new Intent(BabyDetailsActivity.this,
					LoginActivity.class);
			startActivity(intent);
			Toast.makeText(getApplicationContext(), "请先登录哟",
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("count", String.valueOf(jcount));
			parms.put("portattr", strcolorsize);
			parms.put("goodid", mapbrand.get("goodid"));
			parms.put("memberid", MainActivity.maplogin.get("memberid"));
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "cart/add",
					mHandler, this);
		}
	}

	/**
	 * With null it finds mPager, sets its height and shows one placeholder; with a loaded good it
	 * fills the pager with detail images and a page counter.
	 */
	private void InitVPager(final BabyDetails badyd) {
		if (badyd != null) {
			// The placeholder is cleared only when there are images, so a good with none keeps the
			// placeholder page.
			if (badyd.getDetailsImg().size() > 0) {
				VPagerViews.clear();
			}
			final List<String> listbit = badyd.getDetailsImg();
			for (final String url : listbit) {
				ImageView mImageView = new ImageView(this);
				mImageView.setScaleType(ScaleType.CENTER_CROP);
				bitmapUtils.display(mImageView, url);
				// The tag is the image's position in the list; when a URL appears twice, indexOf
				// gives every copy the position of the first.
				mImageView.setTag(listbit.indexOf(url));
				mImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BabyDetailsActivity.this,
								ImageSeeActivity.class);
						// Passes the tapped position and getDetailsImgD() to ImageSeeActivity as
						// one Object array in the "obj" extra.
						Object[] obj = new Object[] { v.getTag(),
								badyd.getDetailsImgD() };
						intent.putExtra("obj", (Serializable) obj);
						startActivity(intent);
					}
				});
				VPagerViews.add(mImageView);
			}
			// Counter text such as "1/6", with a 22dp span over the first character only, so the
			// current page number stands out.
			SpannableString msp = new SpannableString("1/" + listbit.size());
			msp.setSpan(new AbsoluteSizeSpan(22, true), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) findViewById(R.id.txt_numbers)).setText(msp);
			mPager.setAdapter(new MyPagerAdapter(VPagerViews));
			mPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Rebuilt on every page change: moving to page 3 of 6 shows "3/6".
					SpannableString msp = new SpannableString(
							(position + 1) + "/" + listbit.size());
					msp.setSpan(new AbsoluteSizeSpan(22, true), 0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) findViewById(R.id.txt_numbers)).setText(msp);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} else {
			mPager = (ViewPager) findViewById(R.id.vPagers);
			MainActivity.mac.lisactivity.add(this);
			LayoutParams linearParams = (LayoutParams) mPager
					.getLayoutParams();// 取控件当前的布局参数
			// Height is five sixths of element 1 of FactoryTools.getWindowManager(this): a value
			// of 1920 gives 1600.
			linearParams.height = FactoryTools.getWindowManager(this)[1] * 5 / 6;// 控件的高强制设成XX
			mPager.setLayoutParams(linearParams);
			ImageView mImageView = new ImageView(this);
			mImageView.setScaleType(ScaleType.CENTER_CROP);
			mImageView.setImageResource(R.drawable.default_2);
			VPagerViews.add(mImageView);
			mPager.setAdapter(new MyPagerAdapter(VPagerViews));
		}
	}

	/**
	 * 宝贝详情WebView
	 */
	private void InitViewPager() {
		// Builds the detail content from badyds, so it needs a loaded good; the caller checks
		// this, and the null webview check keeps it to a single build.
		linbaby1 = new LinearLayout(this);
		webview = new YsnowWebView(this);
		WebSettings webSettings = webview.getSettings();
		webSettings.setDisplayZoomControls(false);// 去掉放大缩小控件
		// Single-column layout fits page content to the screen width.
		webSettings
				.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setSupportZoom(true); // 支持缩放
		webview.loadUrl(badyds.contenturl);

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String cacheDirPath = Environment.getExternalStorageDirectory()
				.getPath() + "/WaywardPoint";
		linbaby1.addView(webview);
		LinearLayout lin_detail = (LinearLayout) findViewById(R.id.lin_detail);
		// The web page sits inside linbaby1, which tab 0 shows and hides.
		lin_detail.addView(linbaby1);
		// For attribute data, one row per key shows the name and its value inside a scroll view
		// that tab 1 shows.
		if (badyds.attrrelateddata != null) {
			YsnowScrollView scroll = new YsnowScrollView(this);
			linbaby2 = new LinearLayout(this);
			scroll.addView(linbaby2);
			linbaby2.setOrientation(LinearLayout.VERTICAL);
			for (String keys : badyds.attrrelateddata.keySet()) {
				View convertView = LayoutInflater.from(this).inflate(
						R.layout.item_badyattribute, null);
				((TextView) convertView.findViewById(R.id.txt_attr))
						.setText(keys);
				((TextView) convertView.findViewById(R.id.txt_attrvalue))
						.setText(badyds.attrrelateddata.get(keys));
				linbaby2.addView(convertView);
			}
			lin_detail.addView(scroll);
		}
		final ImageView image_totops = (ImageView) findViewById(R.id.image_totops);
		// Background alpha 100 of 255 keeps the back-to-top button partly see-through.
		image_totops.getBackground().setAlpha(100);
		image_totops.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webview.setScrollY(0);
			}
		});
		webview.setOnScrollChangedCallback(new YsnowWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int dx, int dy) {
			}

			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				Log.e("dy", String.valueOf(oldt));
				// The back-to-top button appears only once the page is scrolled more than 300
				// pixels down.
				if (t > 300) {
					image_totops.setVisibility(View.VISIBLE);
				} else {
					image_totops.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 底部popupWindow选择宝贝属性和数量
	 * 
	 * @param subname
	 */
	private void InitPopup(final String subname) {
		if (badyds == null || !"".equals(badyds.error)) {
			return;// the good did not load: nothing to choose from
		}
		// Quantity and selection are reset so choices from an earlier popup do not carry over.
		jcount = 1;
		strcolorsize = "";
		final View myview = LayoutInflater.from(this).inflate(
				R.layout.pop_badycolorsize, null);
		popup = new PopupWindow(getApplicationContext());
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		// A transparent background drawable goes with the outside-touch setting so a tap outside
		// the popup closes it.
		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setContentView(myview);
		popup.setAnimationStyle(R.style.mypopwindow_anim_style);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the window alpha dimmed when the popup opened.
				backgroundAlpha(1.0f);
			}
		});
		final TextView txt_jia = (TextView) myview.findViewById(R.id.txt_jia);
		final TextView txt_jian = (TextView) myview.findViewById(R.id.txt_jian);
		((TextView) myview.findViewById(R.id.txt_poptitle))
				.setText(badyds.title);
		TextView txt = (TextView) myview.findViewById(R.id.txt_popprice);
		// Switches the default loading image to default_1 for the popup thumbnail.
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		bitmapUtils.display((ImageView) myview.findViewById(R.id.img_titlehead), badyds.simg1);
		if (badyds.minprice.equals(badyds.maxprice)) {
			txt.setText("￥" + badyds.minprice);
		} else {
			txt.setText("￥" + badyds.minprice + "-" + badyds.maxprice);
		}

		// Maps each property name to the TextView of its chosen option. A TextView with empty text
		// means nothing is chosen; the map lives across the rebuilds AddAttribute makes.
		final Map<String, TextView> maptxt = new HashMap<String, TextView>();
		AddAttribute(myview, maptxt);
		final EditText txt_jcount = (EditText) myview
				.findViewById(R.id.txt_jcount);
		TextView txt_sub = (TextView) myview.findViewById(R.id.txt_sub);
		txt_sub.setText(subname);
		txt_sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty quantity field counts as 1.
				if (txt_jcount.length() == 0) {
					txt_jcount.setText("1");
				}
				jcount = Integer.parseInt(txt_jcount.getText().toString());
				// Checks run in order: every property chosen, quantity at least 1, not above
				// kucount, then login. With properties color and size, "红" splits into one part
				// against a size of 2 and fails. The length test is also needed because "".split
				// gives one empty part.
				if (badyds.prop != null
						&& (badyds.prop.size() != strcolorsize.split("\\_").length || strcolorsize
								.length() == 0)) {
					Toast.makeText(getApplicationContext(), "请选择宝贝属性",
							Toast.LENGTH_SHORT).show();
				}else if(jcount<1){
					Toast.makeText(getApplicationContext(), "对不起！购买数量不能少于1", Toast.LENGTH_SHORT).show();
				}else if(jcount>Integer.parseInt(kucount)){
					Toast.makeText(getApplicationContext(), "对不起！购买数量超过库存量", Toast.LENGTH_SHORT).show();
				}else if (MainActivity.maplogin == null) {
					Intent intent = new Intent(BabyDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "请先登录哟",
							Toast.LENGTH_SHORT).show();
				} else {
					// The add-to-bag label posts to the cart; the other label passes goodid,
					// title, count, options, all option names, price and thumbnail to
					// ConfirmOrderActivity in "mapdata".
					if (subname.equals("加入购物袋")) {
						// 加入购物袋
						getLoadDateShoppingBag();
					} else {
						Map<String, String> mapdata = new HashMap<String, String>();
						mapdata.put("goodid",
								String.valueOf(badyds.goodid));
						mapdata.put("title", badyds.title);
						mapdata.put("count", String.valueOf(jcount));
						mapdata.put("portattr", strcolorsize);
						mapdata.put("classcolorsize", classcolorsize);
						mapdata.put("p_price", p_price);
						mapdata.put("simg", badyds.simg1);
						// 立即购买
						Intent intent = new Intent(BabyDetailsActivity.this,
								ConfirmOrderActivity.class);
						intent.putExtra("mapdata", (Serializable) mapdata);
						startActivity(intent);
						overridePendingTransition(R.anim.push_out_right,
								R.anim.push_out_left);
					}
					// The popup closes only after the checks pass and the action has started.
					popup.dismiss();
				}
			}
		});
		txt_jia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field counts as 0, so one tap on plus gives 1.
				if (txt_jcount.length() == 0) {
					txt_jcount.setText("0");
				}
				jcount = Integer.parseInt(txt_jcount.getText().toString());
				// The quantity stops rising at 99999.
				if (jcount != 99999) {
					jcount++;
					txt_jcount.setText(String.valueOf(jcount));
					if (jcount > 1) {
						txt_jian.setEnabled(true);
					}
				}
			}
		});
		txt_jian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field counts as 2, so one tap on minus gives 1.
				if (txt_jcount.length() == 0) {
					txt_jcount.setText("2");
				}
				jcount = Integer.parseInt(txt_jcount.getText().toString());
				jcount--;
				txt_jcount.setText(String.valueOf(jcount));
				// The minus button is disabled at 1; plus enables it again once the quantity is
				// above 1.
				if (jcount == 1) {
					txt_jian.setEnabled(false);
				}
			}
		});
		// The popup is shown at the bottom of the window that holds the buy button, and the rest
		// of the screen is dimmed to half alpha.
		popup.showAtLocation((View) findViewById(R.id.txt_goumai), Gravity.BOTTOM, 0,
				0);
		backgroundAlpha(0.5f);
	}

	/**
	 * Stock summed over the options of one property. It is reset for each property, so after the
	 * loop it holds the last property's total, which is shown when nothing is chosen.
	 */
	int zongcount = 0;

	/**
	 * 动态添加分类属性
	 * 
	 * @param myview
	 * @param maptxt
	 */
	private void AddAttribute(final View myview, final Map<String, TextView> maptxt) {
		// Rebuilds the whole option area from badyds.prop and the current selection; every option
		// tap calls it again, so stock, price and highlights follow the selection.
		LinearLayout lin_category = (LinearLayout) myview
				.findViewById(R.id.lin_category);
		// Old rows are removed first, or each rebuild would add a second copy.
		lin_category.removeAllViews();
		classcolorsize = "";
		final TextView txt_popcount = (TextView) myview
				.findViewById(R.id.txt_popcount);
		if (badyds.prop != null) {
			for (final String mykey : badyds.prop.keySet()) {
				final Map<String, String> prop = badyds.prop.get(mykey);
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_category, null);
				((TextView) view.findViewById(R.id.txt_namecategory))
						.setText(mykey);
				FlowLayout flow_category = (FlowLayout) view
						.findViewById(R.id.flow_category);
				// A property with no choice gets an empty TextView, so the click code can always
				// read its text.
				if (maptxt.get(mykey) == null) {
					maptxt.put(mykey, new TextView(this));
				}
				zongcount = 0;
				for (final String key : prop.keySet()) {
					// classcolorsize lists every option once; it is cleared at each rebuild.
					classcolorsize = classcolorsize + "_" + key;
					final TextView txts = new TextView(this);
					txts.setPadding(25, 15, 25, 15);
					txts.setTextSize(16);
					txts.setBackgroundResource(R.drawable.edit_shapes);
					txts.setText(key);
					// Each option's value in prop is its stock count, added to the property total.
					zongcount += Integer.parseInt(prop.get(key));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(10, 10, 10, 10);
					txts.setLayoutParams(lp);
					kucount = prop.get(key);
					// Options with zero stock are greyed out and cannot be tapped.
					if (Integer.parseInt(kucount) == 0) {
						txts.setBackgroundResource(R.drawable.but_grshapegap);
						txts.setTextColor(getResources()
								.getColor(R.color.grays));
						txts.setEnabled(false);
					}
					// Adding a leading "_" makes "红_XL" split into "", "红" and "XL"; any option
					// whose name matches a part is highlighted, and its stock is shown.
					String strcolor[] = ("_" + strcolorsize).split("\\_");
					for (int i = 0; i < strcolor.length; i++) {
						if (strcolor[i].equals(key)) {
							txts.setBackgroundResource(R.drawable.lable3_shapes);
							txt_popcount.setText("库存" + kucount + "件");
						}
					}
					txts.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String tv1 = maptxt.get(mykey).getText().toString();
							String tv2 = ((TextView) v).getText().toString();
							// Tapping a different option makes it the choice for this property,
							// then rebuilds strcolorsize from every property's choice in prop key
							// order. With "红" and "XL" chosen this gives "_红_XL", which the trim
							// below turns into "红_XL".
							if (!tv2.equals(tv1)) {
								strcolorsize = "";
								maptxt.put(mykey, txts);
								for (String porkey : badyds.prop.keySet()) {
									TextView tv = maptxt.get(porkey);
									String txt = tv.getText().toString()
											.trim();
									if (!txt.equals("")) {
										strcolorsize = strcolorsize + "_" + txt;
									}
								}
							} else {
								String txts = ((TextView) v).getText()
										.toString().trim();
								strcolorsize = "_" + strcolorsize + "_";
								// Deselecting "XL" from "红_XL": "_红_XL_" becomes "_红", and
								// substring(1) below gives "红". Only the whole value is removed.
								strcolorsize = strcolorsize.replace("_"
										+ txts + "_", "_");
								strcolorsize = strcolorsize.substring(0, strcolorsize.length() - 1);
								// An empty TextView marks this property as unchosen again.
								maptxt.put(mykey, new TextView(
										BabyDetailsActivity.this));
							}
							// Drops the leading "_" left by both branches; an empty selection
							// stays "".
							if (strcolorsize.length() != 0) {
								strcolorsize = strcolorsize.substring(1);
							}
							// Redraws the options with the new selection, which also updates stock
							// and price.
							AddAttribute(myview, maptxt);
						}
					});
					flow_category.addView(txts);
				}
				lin_category.addView(view);
			}
			// With nothing chosen, the label shows zongcount, the last property's total.
			if (strcolorsize.length() == 0) {
				txt_popcount.setText("库存" + zongcount + "件");
			}
			// The joined selection is the key into portattr. A partial selection such as "红" finds
			// no entry, so stock and price stay as set above.
			Map<String, String> portattr = badyds.portattr
					.get(strcolorsize);
			if (portattr != null) {
				txt_popcount.setText("库存" + portattr.get("p_count") + "件");
				// A good with a non-empty activityid is priced at p_vprice instead of p_price.
				if (badyds.activityid == null
						|| badyds.activityid.length() == 0) {
					p_price = portattr.get("p_price");
				} else {
					p_price = portattr.get("p_vprice");
				}
				((TextView) myview.findViewById(R.id.txt_popprice))
						.setText("￥" + p_price);
				kucount = portattr.get("p_count");
			}
		} else {
			// A good without properties has one combination under key "-1". strcolorsize is set to
			// it, so the cart receives "-1" and the property check is skipped.
			Map<String, String> portattr = badyds.portattr
					.get("-1");
			strcolorsize = "-1";
			kucount = portattr.get("p_count");
			txt_popcount.setText("库存" + kucount + "件");
			if (badyds.activityid == null
					|| badyds.activityid.length() == 0) {
				p_price = portattr.get("p_price");
			} else {
				p_price = portattr.get("p_vprice");
			}
			((TextView) myview.findViewById(R.id.txt_popprice))
					.setText("￥" + p_price);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Window alpha 0.5 dims the screen behind the popup, and 1.0 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScrollChanged(int dx, int dy, int oldx, int oldy) {
		// Header alpha follows the scroll offset: up to 10 it is 0, up to 765 it is scrollY/3 (300
		// gives 100, 765 gives 255), and past that it is 255, so the fade has no jump at the end.
		if (expanded_menu.getScrollY() <= 10) {
			lin_head.getBackground().setAlpha(0);
		} else if (expanded_menu.getScrollY() <= 765) {
			lin_head.getBackground().setAlpha(expanded_menu.getScrollY() / 3);
		} else {
			lin_head.getBackground().setAlpha(255);
		}
	}

	/**
	 * Draws the tab labels in datalis and marks the one at selectindex.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datalis.length == 0 ? 0 : datalis.length;
		}

		@Override
		public Object getItem(int position) {
			return datalis[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String txt = datalis[position];
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(BabyDetailsActivity.this)
						.inflate(R.layout.item_grdorder, null);
				vh = new ViewHolder();
				vh.view_notebook = convertView.findViewById(R.id.view_notebook);
				vh.txt_notebook = (TextView) convertView
						.findViewById(R.id.txt_notebook);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.txt_notebook.setText(txt);
			vh.txt_notebook.setTextSize(16);
			// Vertical padding of 5dp is converted to pixels, while the horizontal 10 is raw
			// pixels.
			int px = FactoryTools.dip2px(BabyDetailsActivity.this, 5);
			vh.txt_notebook.setPadding(10, px, 10, px);
			// The selected tab gets red text and a red underline view; the others get black text
			// and a transparent underline.
			if (selectindex == position) {
				vh.txt_notebook.setTextColor(getResources().getColor(
						R.color.reds));
				vh.view_notebook.setBackgroundColor(getResources().getColor(
						R.color.reds));
			} else {
				vh.txt_notebook.setTextColor(Color.BLACK);
				vh.view_notebook.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		class ViewHolder {
			View view_notebook;
			TextView txt_notebook;
		}
	}

	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 20;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(BabyDetailsActivity.this)
						.inflate(R.layout.item_myorderform, null);
				vh.txt_price = (TextView) convertView
						.findViewById(R.id.txt_price);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			SpannableString msp = new SpannableString("共1件商品 实付：¥88.8");
			msp.setSpan(new AbsoluteSizeSpan(13, true), 0, 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.grays)), 0, 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.txt_price.setText(msp);
			return convertView;
		}

		class ViewHolder {
			TextView txt_price;
		}
	}
}
