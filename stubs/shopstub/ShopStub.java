/*
 * Stand-in for the servers the app calls: the shop API (http://shop.example/api/...), the express
 * tracking API (http://v.juhe.cn/exp/index), the placeholder images and detail pages the shop data
 * names (http://shop.example/img/, /content/) and the update file with its package
 * (http://app.example:7070/app/). It listens on 127.0.0.1 ports 80 and 7070; the JVM resolves the
 * host names to 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file).
 * State lives in memory, seeded from stubs/shopstub/data.json (or -Dshopstub.data=FILE).
 * The payment stand-ins (Alipay PayTask, WeChat IWXAPI) tell it, through notifyPaid, the trade id
 * and amount of a payment that was made, as the real payment services tell the shop server:
 * /shopstub/paid then marks that top-up paid (its money added to the balance once) or that order paid.
 * Start: ShopStub.start() from a test, or `java shopstub.ShopStub` (main) standalone.
 */
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ShopStub {

	static final String SHOP = "http://shop.example/", UPDATE = "http://app.example:7070/app/";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
			TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private static HttpServer shop, app;
	private static Db db;
	/** The day the seed was loaded: activity start/end offsets count from it. */
	private static LocalDate day0;
	private static final Map<String, byte[]> pngs = new HashMap<String, byte[]>();
	private static int rechargeSeq;
	/** Uploaded heads (member/uploadhead), served as SHOP img/KEY.png; KEY is the member's head. */
	private static final Map<String, byte[]> heads = new HashMap<String, byte[]>();
	private static int headSeq;
	private static final String MEMBER_PATHS = " member/info member/6itemcount collection/good/add collection/good/delete"
			+ " member/update member/updatepassword member/uploadhead"
			+ " collection/good/check collection/brand/add collection/brand/delete collection/brand/check footmark/add"
			+ " collection/good/get collection/brand/get footmark/get feedback/add"
			+ " cart/get cart/add cart/update cart/delete trade/get trade/detail trade/add"
			+ " order/add address/get address/add address/delete address/default"
			+ " trade/recharge trade/withdraw member/checkpaypassword member/setpaypassword"
			+ " order/get order/detail order/confirm order/service/get order/service/add ";

	// ---- seed data (data.json) ----
	static class Db {
		String version;
		List<Member> members;
		List<Brand> brands;
		List<Activity> activities;
		List<Good> goods;
		List<Order> orders;
		List<Trade> trades;
		/** feedback/add: memberid, content, date */
		List<Map<String, String>> feedbacks;
		List<Recharge> recharges = new ArrayList<Recharge>();
		List<Address> addresses;
		List<Service> services;
	}

	static class Member {
		int memberid;
		String mobile, password, paypassword, nickname, head;
		double balance;
		List<Integer> goods, brands, footmarks;
		List<Cart> cart;
	}
	static class Cart { int cartid, goodid, count; String portattr; }
	static class Brand { int brandid; String name, intro, img; }
	static class Activity { int activityid, start, end; String title, intro, img; boolean theme; }
	static class Good {
		int goodid, brandid, activityid, likes, sales;
		String itemcode, title, shorttitle, summary, content;
		boolean recommend;
		double oprice;
		Map<String, List<Integer>> classes;
		List<String> imgs;
		LinkedHashMap<String, List<String>> prop;
		/** portattr -> [count, price, activity price (0: none)] */
		LinkedHashMap<String, double[]> stock;
		LinkedHashMap<String, String> attr;
	}
	static class Order {
		int orderid, memberid, state;
		String ordernumber, createdate, expresscompany, expresscode, expressnumber;
		List<Line> goods;
		List<Map<String, String>> tracking;
		String consignee, mobile, address; // the recipient
	}
	static class Line { int goodid, count; String portattr; double price; }
	static class Address { int addressid, memberid; String name, phone, address; boolean isdefault; }
	/** A return (type 1) or exchange (type 2) request for one order line. */
	static class Service { int ordergoodid, type; String reason, state; }
	static class Trade {
		int tradeid, memberid, type, payway;
		double trademoney, a_money;
		String creatdate, orderid, note;
	}
	/** A top-up (trade/recharge): made unpaid; only a paid one adds to the balance. */
	static class Recharge {
		String rechargeid, creatdate;
		int memberid, payway;
		double money;
		boolean paid;
	}

	// ---- entry points ----

	/** Starts both servers unless running already (here, in another class loader or another process). */
	public static synchronized void start() {
		if (shop == null && app == null)
			bindAll(true);
	}

	/** Reloads the seed data of the running server, whichever class loader or process started it. */
	public static void reset() {
		try {
			new URL("http://127.0.0.1/shopstub/reset").openStream().close();
		} catch (IOException e) {
			load(); // none running
		}
	}

	public static synchronized void main(String[] args) {
		bindAll(false);
		if (shop == null || app == null)
			throw new IllegalStateException("port 80 or 7070 is in use");
		System.out.println("shop stand-in on 127.0.0.1:80 and :7070, data " + dataFile());
	}

	/** Binds what is free (a port in use means the stand-in already runs there). Caller holds the class lock. */
	private static void bindAll(boolean daemon) {
		load();
		HttpHandler h = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (ex.getLocalAddress().getPort() == 80)
					serveShop(ex);
				else
					serveApp(ex);
			}
		};
		shop = bind(80, h);
		app = bind(7070, h);
		Runnable go = new Runnable() {
			public void run() {
				if (shop != null)
					shop.start();
				if (app != null)
					app.start();
			}
		};
		if (daemon) {
			// The JDK's server thread takes the daemon flag of the thread that starts it, so a
			// test JVM can still exit.
			Thread t = new Thread(go);
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} else {
			go.run();
		}
	}

	private static HttpServer bind(int port, HttpHandler h) {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.createContext("/", h);
			return s;
		} catch (BindException e) {
			return null; // already running
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String dataFile() {
		return System.getProperty("shopstub.data", "stubs/shopstub/data.json");
	}

	static synchronized void load() {
		try (Reader r = Files.newBufferedReader(Paths.get(dataFile()), StandardCharsets.UTF_8)) {
			db = gson.fromJson(r, Db.class);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + dataFile(), e);
		}
		day0 = LocalDate.now();
		rechargeSeq = 0;
	}

	// ---- HTTP ----

	private static void serveShop(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			Map<String, String> p = params(ex);
			if (path.startsWith("/api/")) {
				Object reply = api(path.substring(5), p);
				if (reply != null) {
					send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
					return;
				}
			} else if (path.equals("/shopstub/feedback")) { // for tests: what feedback/add kept
				Object fb;
				synchronized (ShopStub.class) {
					fb = db.feedbacks == null ? new ArrayList<Object>() : new ArrayList<Object>(db.feedbacks);
				}
				send(ex, 200, "application/json;charset=UTF-8", gson.toJson(fb).getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equals("/shopstub/reset")) { // reset()
				load();
				send(ex, 200, "text/plain", "reset".getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equals("/shopstub/paid")) { // a payment stand-in: this trade id was paid
				send(ex, 200, "text/plain", paid(str(p.get("tradeid")), amount(p.get("amount"))).getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equals("/shopstub/recharges")) { // what a test reads back: the member's top-ups
				String json;
				synchronized (ShopStub.class) {
					List<Recharge> rows = new ArrayList<Recharge>();
					for (Recharge r : db.recharges)
						if (String.valueOf(r.memberid).equals(p.get("memberid")))
							rows.add(r);
					json = gson.toJson(rows);
				}
				send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equals("/exp/index")) {
				send(ex, 200, "application/json;charset=UTF-8", gson.toJson(express(p)).getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.startsWith("/img/head/") && head(path.substring(5, path.length() - 4)) != null) {
				send(ex, 200, "image/png", head(path.substring(5, path.length() - 4)));
				return;
			} else if (path.matches("/img/[0-9a-fA-F]{6}\\.png")) {
				send(ex, 200, "image/png", png(path.substring(5, 11).toLowerCase(Locale.ROOT)));
				return;
			} else if (path.matches("/content/\\d+\\.html")) {
				String html = content(Integer.parseInt(path.substring(9, path.length() - 5)));
				if (html != null) {
					send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void serveApp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/app/WaywardPointAppjson.txt")) {
			String v;
			synchronized (ShopStub.class) {
				v = db.version;
			}
			send(ex, 200, "text/plain;charset=UTF-8", (v + "," + UPDATE + "WaywardPoint.apk").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/app/WaywardPoint.apk")) {
			send(ex, 200, "application/vnd.android.package-archive", apk());
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Query string and, for POST, the application/x-www-form-urlencoded body (UTF-8). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				bo.write(b, 0, n);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(bo.toByteArray(), type, p);
				return p;
			}
			decode(new String(bo.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void decode(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			try {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				p.put(k, v); // not valid %-encoding: keep it raw
			}
		}
	}

	/** multipart/form-data (HttpUtils.sendPostFile): text fields as UTF-8, a file's bytes as an ISO-8859-1 string. */
	private static void multipart(byte[] body, String type, Map<String, String> p) {
		String b = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(b))) {
			int i = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
			if (!m.find() || !part.endsWith("\r\n"))
				continue;
			String v = part.substring(i + 4, part.length() - 2); // the CRLF before the next boundary
			p.put(m.group(1), part.substring(0, i).contains("filename=") ? v
					: new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	// ---- shop API ----

	static synchronized Object api(String path, Map<String, String> p) {
		switch (path) {
		case "activity/get": {
			List<Object> rows = new ArrayList<Object>();
			for (Activity a : db.activities)
				if (!a.theme) {
					rows.add(row("activityid", "" + a.activityid, "title", a.title, "intro", a.intro, "simg", img(a.img),
							"startdt", day0.plusDays(a.start).format(DAY), "enddt", day0.plusDays(a.end).format(DAY),
							"nowdt", LocalDateTime.now().format(TIME)));
				}
			return page(rows, p);
		}
		case "activity/info": {
			Activity a = activity(num(p.get("activityid")));
			if (a == null)
				return err("活动不存在");
			List<Object> rows = new ArrayList<Object>();
			for (Good g : db.goods)
				if (g.activityid == a.activityid)
					rows.add(goodRow(g));
			Map<String, Object> m = page(rows, p);
			m.putAll(row("title", a.title, "intro", a.intro, "img", img(a.img), "simg", img(a.img),
					"servertime", "" + Instant.now().getEpochSecond(), "cstate", state(a)));
			return m;
		}
		case "brand/get": {
			List<Object> rows = new ArrayList<Object>();
			if ("1".equals(p.get("istheme"))) {
				for (Activity a : db.activities)
					if (a.theme)
						rows.add(row("activityid", "" + a.activityid, "title", a.title, "intro", a.intro, "simg_theme", img(a.img)));
			} else {
				for (Brand b : db.brands)
					rows.add(row("brandid", "" + b.brandid, "name", b.name, "intro", b.intro, "simg", img(b.img)));
			}
			return page(rows, p);
		}
		case "good/get":
			return goodList(p);
		case "good/info": {
			Good g = good(num(p.get("goodid")));
			return g == null ? err("宝贝不存在") : goodInfo(g);
		}
		case "member/login": {
			for (Member m : db.members)
				if (m.mobile.equals(p.get("mobile")) && m.password.equalsIgnoreCase(str(p.get("password"))))
					return memberMap(m);
			return err("密码或用户名错误");
		}
		case "member/register": {
			String mobile = str(p.get("mobile"));
			if (!mobile.matches("1\\d{10}") || str(p.get("password")).isEmpty())
				return err("手机号或密码格式错误");
			if (member(mobile) != null)
				return err("该手机号已注册");
			Member m = new Member();
			for (Member x : db.members)
				m.memberid = Math.max(m.memberid, x.memberid);
			m.memberid++;
			m.mobile = mobile;
			m.password = p.get("password");
			m.paypassword = m.head = "";
			m.nickname = mobile;
			m.goods = new ArrayList<Integer>();
			m.brands = new ArrayList<Integer>();
			m.footmarks = new ArrayList<Integer>();
			m.cart = new ArrayList<Cart>();
			db.members.add(m);
			return memberMap(m);
		}
		case "member/resetpassword": {
			Member m = member(str(p.get("mobile")));
			if (m == null)
				return err("该手机号未注册");
			if (str(p.get("password")).isEmpty())
				return err("密码不能为空");
			m.password = p.get("password");
			return ok();
		}
		}
		// the rest act for a member
		Member m = member(num(p.containsKey("memberid") ? p.get("memberid") : p.get("userid")));
		if (m == null)
			return MEMBER_PATHS.contains(" " + path + " ") ? err("用户不存在") : null;
		switch (path) {
		case "member/info":
			return memberMap(m);
		case "member/update": {
			String n = str(p.get("nickname")).trim();
			if (n.isEmpty())
				return err("昵称不能为空");
			m.nickname = n;
			return ok();
		}
		case "member/updatepassword":
			if (!m.password.equalsIgnoreCase(str(p.get("oldpassword"))))
				return err("原密码错误");
			if (str(p.get("password")).isEmpty())
				return err("密码不能为空");
			m.password = p.get("password");
			return ok();
		case "member/uploadhead": {
			byte[] b = str(p.get("head")).getBytes(StandardCharsets.ISO_8859_1);
			try {
				if (ImageIO.read(new ByteArrayInputStream(b)) == null)
					return err("请上传图片");
			} catch (IOException e) {
				return err("请上传图片");
			}
			m.head = "head/" + m.memberid + "-" + (++headSeq);
			heads.put(m.head, b);
			return row("error", "", "head", img(m.head));
		}
		case "member/6itemcount": {
			Map<String, Object> r = row("error", "", "good", "" + m.goods.size(), "brand", "" + m.brands.size(),
					"footmark", "" + m.footmarks.size());
			for (int s = 1; s <= 3; s++) {
				int n = 0;
				for (Order o : db.orders)
					if (o.memberid == m.memberid && o.state == s)
						n++;
				r.put("order" + s, String.valueOf(n));
			}
			return r;
		}
		case "collection/good/add":
		case "collection/good/delete":
		case "collection/good/check":
			return collection(m.goods, good(num(p.get("goodid"))) == null ? 0 : num(p.get("goodid")), path, "宝贝不存在");
		case "collection/brand/add":
		case "collection/brand/delete":
		case "collection/brand/check":
			return collection(m.brands, brand(num(p.get("brandid"))) == null ? 0 : num(p.get("brandid")), path, "品牌不存在");
		case "footmark/add": {
			Integer id = num(p.get("goodid"));
			if (good(id) == null)
				return err("宝贝不存在");
			m.footmarks.remove(id);
			m.footmarks.add(0, id);
			while (m.footmarks.size() > 50)
				m.footmarks.remove(50);
			return ok();
		}
		case "cart/get": {
			List<Object> rows = new ArrayList<Object>();
			for (int i = m.cart.size() - 1; i >= 0; i--)
				rows.add(bagRow(m.cart.get(i)));
			return page(rows, p);
		}
		case "cart/add": {
			Good g = good(num(p.get("goodid")));
			if (g == null)
				return err("宝贝不存在");
			Cart c = null;
			int id = 0;
			for (Member mm : db.members)
				for (Cart x : mm.cart) {
					id = Math.max(id, x.cartid);
					if (mm == m && x.goodid == g.goodid && x.portattr.equals(p.get("portattr")))
						c = x;
				}
			int count = num(p.get("count")), total = count + (c == null ? 0 : c.count);
			String e = count < 1 ? "购买数量不能少于1" : check(g, str(p.get("portattr")), total);
			if (e != null)
				return err(e);
			if (c == null) {
				c = new Cart();
				c.cartid = id + 1;
				c.goodid = g.goodid;
				c.portattr = p.get("portattr");
				m.cart.add(c);
			}
			c.count = total;
			return row("error", "", "cartid", "" + c.cartid);
		}
		case "cart/update": {
			for (Cart c : m.cart)
				if (c.cartid == num(p.get("cartid"))) {
					int count = num(p.get("count"));
					// Any count for an existing combination: the bag itself checks the stock.
					String e = count < 1 ? "购买数量不能少于1"
							: good(c.goodid).stock.containsKey(str(p.get("portattr"))) ? null : "请选择宝贝属性";
					if (e != null)
						return err(e);
					c.portattr = p.get("portattr");
					c.count = count;
					return ok();
				}
			return err("购物袋中没有该宝贝");
		}
		case "cart/delete": {
			List<String> ids = Arrays.asList(str(p.get("cartid")).split(","));
			int before = m.cart.size();
			for (Iterator<Cart> it = m.cart.iterator(); it.hasNext();)
				if (ids.contains(String.valueOf(it.next().cartid)))
					it.remove();
			return before == m.cart.size() ? err("购物袋中没有该宝贝") : ok();
		}
		case "trade/get": {
			List<Object> rows = new ArrayList<Object>();
			for (int i = db.trades.size() - 1; i >= 0; i--)
				if (db.trades.get(i).memberid == m.memberid)
					rows.add(tradeRow(db.trades.get(i)));
			return page(rows, p);
		}
		case "trade/detail": {
			for (Trade t : db.trades)
				if (t.memberid == m.memberid && String.valueOf(t.tradeid).equals(p.get("tradeid"))) {
					Map<String, Object> r = tradeRow(t);
					r.putAll(row("error", "", "payway", "" + t.payway, "note", t.note));
					return r;
				}
			return err("明细不存在");
		}
		case "trade/add":
			return pay(m, p);
		case "collection/good/get":
		case "footmark/get": {
			List<Object> rows = new ArrayList<Object>();
			for (Integer id : path.equals("footmark/get") ? m.footmarks : m.goods)
				if (good(id) != null)
					rows.add(goodRow(good(id)));
			return page(rows, p);
		}
		case "collection/brand/get": {
			List<Object> rows = new ArrayList<Object>();
			for (Integer id : m.brands) {
				Brand b = brand(id);
				if (b != null)
					rows.add(row("brandid", "" + b.brandid, "name", b.name, "intro", b.intro, "simg", img(b.img)));
			}
			return page(rows, p);
		}
		case "feedback/add": {
			String text = str(p.get("content")).trim();
			if (text.isEmpty())
				return err("请输入反馈内容");
			if (db.feedbacks == null)
				db.feedbacks = new ArrayList<Map<String, String>>();
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("memberid", "" + m.memberid);
			f.put("content", text);
			f.put("date", LocalDateTime.now().format(TIME));
			db.feedbacks.add(f);
			return ok();
		}
		case "trade/recharge":
			return recharge(m, p);
		case "trade/withdraw":
			return withdraw(m, p);
		case "member/checkpaypassword":
			return str(m.paypassword).isEmpty() ? err("请先设置支付密码")
					: m.paypassword.equalsIgnoreCase(str(p.get("pwd"))) ? ok() : err("支付密码错误");
		case "member/setpaypassword": {
			String pwd = str(p.get("pwd"));
			if (!pwd.matches("[0-9a-fA-F]{32}"))
				return err("支付密码格式错误");
			if (!str(m.paypassword).isEmpty() && !m.paypassword.equalsIgnoreCase(str(p.get("oldpwd"))))
				return err("原支付密码错误");
			m.paypassword = pwd.toLowerCase(Locale.ROOT);
			return ok();
		}
		case "order/add":
			return order(m, p);
		case "address/get": {
			List<Object> rows = new ArrayList<Object>();
			for (Address a : db.addresses)
				if (a.memberid == m.memberid)
					rows.add(row("addressid", "" + a.addressid, "name", a.name, "phone", a.phone, "address", a.address,
							"isdefault", "" + a.isdefault));
			return page(rows, p);
		}
		case "address/add": {
			Address a = new Address();
			a.name = str(p.get("name")).trim();
			a.phone = str(p.get("phone")).trim();
			a.address = str(p.get("address")).trim();
			if (a.name.isEmpty() || a.phone.isEmpty() || a.address.isEmpty())
				return err("请填写完整的收货信息");
			for (Address x : db.addresses)
				a.addressid = Math.max(a.addressid, x.addressid);
			a.addressid++;
			a.memberid = m.memberid;
			a.isdefault = address(m, 0) == null; // the first one is the default
			db.addresses.add(a);
			return row("error", "", "addressid", "" + a.addressid);
		}
		case "address/delete":
		case "address/default": {
			Address a = address(m, num(p.get("addressid")));
			if (a == null || num(p.get("addressid")) == 0)
				return err("收货地址不存在");
			if (path.endsWith("/delete")) {
				db.addresses.remove(a);
				Address first = address(m, 0);
				if (a.isdefault && first != null)
					first.isdefault = true;
			} else {
				for (Address x : db.addresses)
					if (x.memberid == m.memberid)
						x.isdefault = x == a;
			}
			return ok();
		}
		case "order/get":
		case "order/detail":
		case "order/confirm":
		case "order/service/get":
		case "order/service/add":
			return order(m, path, p);
		}
		return null;
	}

	/** Makes an order to pay for an address: of the bag lines named by cartid (they leave the bag), or of goodid, portattr, count. */
	private static Object order(Member m, Map<String, String> p) {
		Address a = address(m, num(p.get("addressid")));
		if (a == null || num(p.get("addressid")) == 0)
			return err("请选择收货地址");
		List<Cart> lines = new ArrayList<Cart>();
		if (p.containsKey("cartid")) {
			List<String> ids = Arrays.asList(str(p.get("cartid")).split(","));
			for (Cart c : m.cart)
				if (ids.contains(String.valueOf(c.cartid)))
					lines.add(c);
			if (lines.size() != ids.size())
				return err("购物袋中没有该宝贝");
		} else {
			Cart c = new Cart();
			c.goodid = num(p.get("goodid"));
			c.portattr = str(p.get("portattr"));
			c.count = num(p.get("count"));
			lines.add(c);
		}
		Order o = new Order();
		o.goods = new ArrayList<Line>();
		for (Cart c : lines) {
			Good g = good(c.goodid);
			String e = g == null ? "宝贝不存在" : c.count < 1 ? "购买数量不能少于1" : check(g, c.portattr, c.count);
			if (e != null)
				return err(e);
			Line l = new Line();
			l.goodid = c.goodid;
			l.count = c.count;
			l.portattr = c.portattr;
			l.price = price(g, g.stock.get(c.portattr));
			o.goods.add(l);
		}
		m.cart.removeAll(lines);
		for (Order x : db.orders)
			o.orderid = Math.max(o.orderid, x.orderid);
		o.orderid++;
		o.memberid = m.memberid;
		o.state = 1;
		LocalDateTime now = LocalDateTime.now();
		o.createdate = now.format(TIME);
		o.ordernumber = "WP" + now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", o.orderid);
		o.consignee = a.name;
		o.mobile = a.phone;
		o.address = a.address;
		db.orders.add(o);
		return row("error", "", "orderid", "" + o.orderid, "ordernumber", o.ordernumber, "price", money(price(o)));
	}

	/** Pays an order: payway 0 from the balance (md5 pay password), 1 and 2 hand out a recharge id and leave it unpaid until the payment service says paid. */
	private static Object pay(Member m, Map<String, String> p) {
		Order o = null;
		for (Order x : db.orders)
			if (x.memberid == m.memberid && x.ordernumber.equals(p.get("orderid")))
				o = x;
		if (o == null)
			return err("订单不存在");
		if (o.state != 1)
			return err("订单已支付");
		String way = str(p.get("payway"));
		if (way.equals("1") || way.equals("2"))
			return row("error", "", "rechargeid", o.ordernumber + "R" + (++rechargeSeq));
		if (!way.equals("0"))
			return err("支付方式错误");
		if (str(m.paypassword).isEmpty())
			return err("请先设置支付密码");
		if (!m.paypassword.equalsIgnoreCase(str(p.get("pwd"))))
			return err("支付密码错误");
		double price = price(o);
		if (m.balance < price - 0.001)
			return err("余额不足");
		m.balance = Math.round((m.balance - price) * 100) / 100.0;
		paid(o);
		Trade t = trade(m, 0, price, o.ordernumber, "订单支付");
		return row("error", "", "tradeid", "" + t.tradeid, "balance", money(m.balance));
	}

	/** An order paid: to be shipped, its goods counted as sold and taken from the stock. */
	private static void paid(Order o) {
		o.state = 2;
		for (Line l : o.goods) {
			Good g = good(l.goodid);
			if (g != null) {
				g.sales += l.count;
				double[] s = g.stock.get(l.portattr);
				if (s != null)
					s[0] = Math.max(0, s[0] - l.count);
			}
		}
	}

	/** A payment service's word that trade id (a top-up's or an order's recharge id) was paid with amount. */
	private static synchronized String paid(String id, double amount) {
		for (Recharge r : db.recharges)
			if (r.rechargeid.equals(id)) {
				if (r.paid || Math.abs(r.money - amount) > 0.001)
					return "refused";
				r.paid = true;
				Member m = member(r.memberid);
				m.balance = Math.round((m.balance + r.money) * 100) / 100.0;
				trade(m, 1, r.money, "", "充值").payway = r.payway;
				return "ok";
			}
		for (Order o : db.orders)
			if (id.startsWith(o.ordernumber + "R")) {
				if (o.state != 1 || Math.abs(price(o) - amount) > 0.001)
					return "refused";
				paid(o);
				return "ok";
			}
		return "unknown";
	}

	/** For the payment stand-ins: tells the shop that trade id was paid with amount (yuan). */
	public static void notifyPaid(String tradeId, String amount) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SHOP + "shopstub/paid?tradeid="
					+ URLEncoder.encode(tradeId, "UTF-8") + "&amount=" + URLEncoder.encode(amount, "UTF-8")).openConnection();
			conn.getResponseCode();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Records a balance change of the member (type 0 order, 1 top-up, 3 withdrawal), the balance after it. */
	private static Trade trade(Member m, int type, double money, String orderid, String note) {
		Trade t = new Trade();
		for (Trade x : db.trades)
			t.tradeid = Math.max(t.tradeid, x.tradeid);
		t.tradeid++;
		t.memberid = m.memberid;
		t.type = type;
		t.trademoney = money;
		t.a_money = m.balance;
		t.creatdate = LocalDateTime.now().format(TIME);
		t.orderid = orderid;
		t.note = note;
		db.trades.add(t);
		return t;
	}

	/** A top-up: payway 1 Alipay, 2 WeChat; the record stays unpaid until the payment service says paid (/shopstub/paid). */
	private static Object recharge(Member m, Map<String, String> p) {
		double money = amount(p.get("money"));
		if (money <= 0)
			return err("请输入充值金额");
		String way = str(p.get("payway"));
		if (!way.equals("1") && !way.equals("2"))
			return err("支付方式错误");
		Recharge r = new Recharge();
		r.rechargeid = "CZ" + m.memberid + "R" + (++rechargeSeq);
		r.memberid = m.memberid;
		r.payway = Integer.parseInt(way);
		r.money = money;
		r.creatdate = LocalDateTime.now().format(TIME);
		db.recharges.add(r);
		return row("error", "", "rechargeid", r.rechargeid);
	}

	/** A withdrawal to the named account: md5 pay password, no more than the balance; recorded as a type 3 trade. */
	private static Object withdraw(Member m, Map<String, String> p) {
		double money = amount(p.get("money"));
		if (money <= 0)
			return err("请输入提现金额");
		if (str(p.get("account")).trim().isEmpty())
			return err("请输入提现账户");
		if (str(m.paypassword).isEmpty())
			return err("请先设置支付密码");
		if (!m.paypassword.equalsIgnoreCase(str(p.get("pwd"))))
			return err("支付密码错误");
		if (m.balance < money - 0.001)
			return err("余额不足");
		m.balance = Math.round((m.balance - money) * 100) / 100.0;
		Trade t = trade(m, 3, money, "", "提现至" + p.get("account").trim());
		return row("error", "", "tradeid", "" + t.tradeid, "balance", money(m.balance));
	}

	/** A money amount in yuan, rounded to the cent; 0 when it is none. */
	private static double amount(String s) {
		try {
			double d = Math.round(Double.parseDouble(s.trim()) * 100) / 100.0;
			return d > 0 && d < 1e9 ? d : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The member's orders (state 1 to pay, 2 to ship, 3 to receive, 4 done), receipt, and return/exchange requests. */
	private static Object order(Member m, String path, Map<String, String> p) {
		if (path.equals("order/get")) {
			List<Object> rows = new ArrayList<Object>();
			for (int i = db.orders.size() - 1; i >= 0; i--) {
				Order o = db.orders.get(i);
				if (o.memberid == m.memberid && (num(p.get("state")) == 0 || o.state == num(p.get("state"))))
					rows.add(orderRow(o, -1));
			}
			return page(rows, p);
		}
		for (Order o : db.orders) {
			if (o.memberid != m.memberid)
				continue;
			if (path.startsWith("order/service/")) {
				for (int i = 0; i < o.goods.size(); i++)
					if (num(p.get("ordergoodid")) == o.orderid * 100 + i + 1)
						return service(o, i, path, p);
			} else if (o.orderid == num(p.get("orderid"))) {
				if (path.equals("order/detail"))
					return orderRow(o, -1);
				if (o.state != 3)
					return err("订单不是待收货状态");
				o.state = 4;
				return ok();
			}
		}
		return err(path.startsWith("order/service/") ? "订单商品不存在" : "订单不存在");
	}

	/** order/service/get: line i of o with its request (fields "" if none); order/service/add: a new request. */
	private static Object service(Order o, int i, String path, Map<String, String> p) {
		if (db.services == null)
			db.services = new ArrayList<Service>();
		int lineid = o.orderid * 100 + i + 1;
		Service s = null;
		for (Service x : db.services)
			if (x.ordergoodid == lineid)
				s = x;
		if (path.endsWith("/get")) {
			Map<String, Object> r = orderRow(o, i);
			r.putAll(row("servicetype", s == null ? "" : "" + s.type, "reason", s == null ? "" : s.reason,
					"servicestate", s == null ? "" : s.state));
			return r;
		}
		String type = str(p.get("type")), why = str(p.get("reason")).trim();
		String e = o.state < 2 ? "订单未付款" : s != null ? "已提交过申请" : !type.matches("[12]") ? "请选择退货或换货"
				: why.isEmpty() ? "请填写退换货原因" : null;
		if (e != null)
			return err(e);
		s = new Service();
		s.ordergoodid = lineid;
		s.type = num(type);
		s.reason = why;
		s.state = "审核中";
		db.services.add(s);
		return ok();
	}

	/** An order in the ListOrder shape; its goods are ShoppingBag rows with ordergoodid (orderid*100+n), only line `only` if >= 0. */
	private static Map<String, Object> orderRow(Order o, int only) {
		List<Object> lines = new ArrayList<Object>();
		for (int i = 0; i < o.goods.size(); i++) {
			Line l = o.goods.get(i);
			Good g = good(l.goodid);
			if (only < 0 || only == i)
				lines.add(row("ordergoodid", o.orderid * 100 + i + 1, "goodid", l.goodid, "count", l.count, "portattr",
						l.portattr, "price", money(l.price), "simg", img(g.imgs.get(0)), "title", g.title, "prop",
						g.prop == null ? new ArrayList<String>() : new ArrayList<String>(g.prop.keySet())));
		}
		return row("error", "", "orderid", "" + o.orderid, "ordernumber", o.ordernumber, "state", o.state, "createdate",
				o.createdate, "price", money(price(o)), "expresscompany", o.expresscompany, "expressnumber",
				o.expressnumber, "consignee", o.consignee, "mobile", o.mobile, "address", o.address, "goods", lines);
	}

	private static Object collection(List<Integer> ids, int id, String path, String missing) {
		if (id == 0)
			return err(missing);
		Map<String, Object> r = ok();
		if (path.endsWith("/add")) {
			if (!ids.contains(id))
				ids.add(0, id);
		} else if (path.endsWith("/delete")) {
			ids.remove(Integer.valueOf(id));
		} else {
			r.put("iscollection", String.valueOf(ids.contains(id)));
		}
		return r;
	}

	private static Object goodList(Map<String, String> p) {
		List<Good> list = new ArrayList<Good>();
		String title = str(p.get("title")).trim();
		for (Good g : db.goods) {
			if (p.containsKey("brandid") && g.brandid != num(p.get("brandid")))
				continue;
			if (p.containsKey("activityid") && g.activityid != num(p.get("activityid")))
				continue;
			if ("1".equals(p.get("isrecommend")) && !g.recommend)
				continue;
			if (!title.isEmpty() && !(g.title + " " + g.shorttitle).contains(title))
				continue;
			boolean in = true;
			for (String c : new String[] { "duixiang", "gexing", "changhe", "weishasong", "songgeishui" })
				if (p.containsKey(c)) {
					List<Integer> v = g.classes == null ? null : g.classes.get(c);
					in &= v != null && v.contains(num(p.get(c)));
				}
			if (in)
				list.add(g);
		}
		final String by = str(p.get("orderby"));
		Collections.sort(list, new Comparator<Good>() {
			public int compare(Good a, Good b) {
				switch (by) {
				case "1": // price, low to high
					return Double.compare(range(a, false)[0], range(b, false)[0]);
				case "2": // price, high to low
					return Double.compare(range(b, false)[0], range(a, false)[0]);
				case "4": // popularity
					return likes(b) - likes(a);
				case "6": // sales
					return b.sales - a.sales;
				}
				return 0;
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Good g : list)
			rows.add(goodRow(g));
		return page(rows, p);
	}

	/** The BabyDetails shape. prop and attrrelateddata are null when the good has none. */
	private static Map<String, Object> goodInfo(Good g) {
		Map<String, Object> r = ok();
		int act = liveActivity(g);
		double[] pr = range(g, false), or = range(g, true);
		r.put("goodid", g.goodid);
		r.put("brandid", g.brandid);
		r.put("activityid", act == 0 ? "" : String.valueOf(act));
		r.put("itemcode", g.itemcode);
		r.put("title", g.title);
		r.put("shorttitle", g.shorttitle);
		r.put("summary", str(g.summary));
		r.put("content", g.content);
		r.put("contenturl", SHOP + "content/" + g.goodid + ".html");
		r.put("minprice", money(pr[0]));
		r.put("maxprice", money(pr[1]));
		r.put("ominprice", money(or[0]));
		r.put("omaxprice", money(or[1]));
		Map<String, Map<String, String>> prop = null;
		if (g.prop != null) {
			prop = new LinkedHashMap<String, Map<String, String>>();
			int i = 0;
			for (Map.Entry<String, List<String>> e : g.prop.entrySet()) {
				Map<String, String> vals = new LinkedHashMap<String, String>();
				for (String v : e.getValue()) {
					int n = 0;
					for (Map.Entry<String, double[]> s : g.stock.entrySet())
						if (s.getKey().split("_")[i].equals(v))
							n += (int) s.getValue()[0];
					vals.put(v, String.valueOf(n));
				}
				prop.put(e.getKey(), vals);
				i++;
			}
		}
		r.put("prop", prop);
		Map<String, Map<String, String>> port = new LinkedHashMap<String, Map<String, String>>();
		for (Map.Entry<String, double[]> s : g.stock.entrySet()) {
			Map<String, String> v = new LinkedHashMap<String, String>();
			v.put("p_count", String.valueOf((int) s.getValue()[0]));
			v.put("p_price", money(s.getValue()[1]));
			v.put("p_vprice", money(s.getValue()[2] > 0 ? s.getValue()[2] : s.getValue()[1]));
			port.put(s.getKey(), v);
		}
		r.put("portattr", port);
		r.put("attrrelateddata", g.attr);
		String[] cls = { "changhe", "gexing", "duixiang" };
		for (String c : cls) {
			List<Integer> v = g.classes == null ? null : g.classes.get(c);
			r.put(c, v == null ? "" : v.toString().replaceAll("[\\[\\] ]", ""));
		}
		for (int i = 0; i < 5; i++) {
			String u = i < g.imgs.size() ? img(g.imgs.get(i)) : "";
			r.put("img" + (i + 1), u);
			r.put("simg" + (i + 1), u);
		}
		return r;
	}

	/** A list row of a good (good/get, activity/info); BabyDetailsActivity reads goodid from it. */
	private static Map<String, Object> goodRow(Good g) {
		double[] pr = range(g, false);
		return row("goodid", "" + g.goodid, "title", g.title, "intro", g.shorttitle, "simg", img(g.imgs.get(0)),
				"minprice", money(pr[0]), "maxprice", money(pr[1]), "collectioncount", "" + likes(g), "sales", "" + g.sales,
				"brandid", "" + g.brandid, "activityid", g.activityid == 0 ? "" : "" + g.activityid);
	}

	/** A cart row in the ShoppingBag shape. */
	private static Map<String, Object> bagRow(Cart c) {
		Good g = good(c.goodid);
		double[] s = g.stock.get(c.portattr);
		return row("cartid", c.cartid, "goodid", c.goodid, "count", c.count, "allcount", s == null ? 0 : (int) s[0],
				"portattr", c.portattr, "price", s == null ? "" : money(price(g, s)), "simg", img(g.imgs.get(0)),
				"title", g.title, "prop", g.prop == null ? new ArrayList<String>() : new ArrayList<String>(g.prop.keySet()));
	}



	private static Map<String, Object> tradeRow(Trade t) {
		return row("tradeid", "" + t.tradeid, "type", "" + t.type, "trademoney", money(t.trademoney),
				"a_money", money(t.a_money), "creatdate", t.creatdate, "orderid", str(t.orderid));
	}

	/** The login map (member/login, member/info). */
	private static Map<String, Object> memberMap(Member m) {
		return row("error", "", "memberid", "" + m.memberid, "mobile", m.mobile, "nickname", m.nickname,
				"head", str(m.head).isEmpty() ? "" : img(m.head), "balance", money(m.balance),
				"issetpaypassword", "" + !str(m.paypassword).isEmpty());
	}

	// ---- express tracking (v.juhe.cn/exp/index) ----

	static synchronized Map<String, Object> express(Map<String, String> p) {
		Order o = null;
		for (Order x : db.orders)
			if (x.expressnumber != null && x.expressnumber.equals(p.get("no")))
				o = x;
		if (o == null || !o.expresscode.equals(p.get("com")))
			return row("resultcode", "204", "reason", o == null ? "运单号不存在或未揽件" : "快递公司编号错误", "result", null,
					"error_code", 204);
		Object list = o.tracking == null ? new ArrayList<Object>() : o.tracking;
		return row("resultcode", "200", "reason", "查询物流信息成功", "result", row("company", o.expresscompany, "com",
				o.expresscode, "no", o.expressnumber, "status", o.state >= 4 ? "1" : "0", "list", list), "error_code", 0);
	}

	// ---- files ----

	private static synchronized byte[] png(String hex) throws IOException {
		byte[] b = pngs.get(hex);
		if (b == null) {
			int w = 240;
			BufferedImage im = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
			int[] px = new int[w * w];
			Arrays.fill(px, Integer.parseInt(hex, 16));
			im.setRGB(0, 0, w, w, px, 0, w);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(im, "png", bo);
			pngs.put(hex, b = bo.toByteArray());
		}
		return b;
	}

	/** The detail page a good's contenturl names. */
	private static synchronized String content(int goodid) {
		Good g = good(goodid);
		if (g == null)
			return null;
		StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
				.append(g.title).append("</h3><p>").append(g.content).append("</p>");
		for (String c : g.imgs)
			s.append("<img src=\"").append(img(c)).append("\" style=\"width:100%\">");
		return s.append("</body></html>").toString();
	}

	/** The placeholder package the update file names: a zip holding one text entry. */
	private static byte[] apk() throws IOException {
		// Android's package installer would reject this zip, since an APK needs a manifest and a
		// signature.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		z.putNextEntry(new ZipEntry("README.txt"));
		z.write("placeholder package served by the shop stand-in".getBytes(StandardCharsets.UTF_8));
		z.close();
		return bo.toByteArray();
	}

	// ---- helpers ----

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok() {
		return row("error", "");
	}

	private static Map<String, Object> err(String msg) {
		return row("error", msg);
	}

	/** A ListCommodity: rows from "from", at most "to" of them (the callers send a count there). */
	private static Map<String, Object> page(List<Object> rows, Map<String, String> p) {
		int from = Math.min(Math.max(0, num(p.get("from"))), rows.size());
		int n = p.containsKey("to") ? Math.max(0, num(p.get("to"))) : 20;
		Map<String, Object> m = ok();
		m.put("data", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + n))));
		m.put("count", rows.size());
		return m;
	}

	/** Why a cart line can't hold count of attr, or null. */
	private static String check(Good g, String attr, int count) {
		double[] s = g.stock.get(attr);
		return s == null ? "请选择宝贝属性" : count > s[0] ? "库存不足" : null;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static String img(String colour) {
		return SHOP + "img/" + colour + ".png";
	}

	private static Member member(int id) {
		for (Member m : db.members)
			if (m.memberid == id)
				return m;
		return null;
	}

	private static Member member(String mobile) {
		for (Member m : db.members)
			if (m.mobile.equals(mobile))
				return m;
		return null;
	}

	private static synchronized byte[] head(String key) {
		return heads.get(key);
	}

	/** The member's address of that id; id 0: the member's first one. */
	private static Address address(Member m, int id) {
		for (Address a : db.addresses)
			if (a.memberid == m.memberid && (id == 0 || a.addressid == id))
				return a;
		return null;
	}

	private static Good good(int id) {
		for (Good g : db.goods)
			if (g.goodid == id)
				return g;
		return null;
	}

	private static Brand brand(int id) {
		for (Brand b : db.brands)
			if (b.brandid == id)
				return b;
		return null;
	}

	private static Activity activity(int id) {
		for (Activity a : db.activities)
			if (a.activityid == id)
				return a;
		return null;
	}

	/** 0 running, -1 not started, 1 ended (as HomeFragmentOne labels them). */
	private static int state(Activity a) {
		LocalDate now = LocalDate.now();
		return now.isBefore(day0.plusDays(a.start)) ? -1 : now.isAfter(day0.plusDays(a.end)) ? 1 : 0;
	}

	/** The good's activity while it runs, else 0. */
	private static int liveActivity(Good g) {
		Activity a = activity(g.activityid);
		return a != null && state(a) == 0 ? a.activityid : 0;
	}

	private static double price(Good g, double[] s) {
		return liveActivity(g) != 0 && s[2] > 0 ? s[2] : s[1];
	}

	/** min/max price of the good; original: the price before the activity (the good's list price outside one). */
	private static double[] range(Good g, boolean original) {
		boolean act = liveActivity(g) != 0;
		if (original && !act)
			return new double[] { g.oprice, g.oprice };
		double lo = Double.MAX_VALUE, hi = 0;
		for (double[] s : g.stock.values()) {
			double v = original ? s[1] : price(g, s);
			lo = Math.min(lo, v);
			hi = Math.max(hi, v);
		}
		return new double[] { lo, hi };
	}

	private static int likes(Good g) {
		int n = g.likes;
		for (Member m : db.members)
			if (m.goods.contains(g.goodid))
				n++;
		return n;
	}

	private static double price(Order o) {
		double s = 0;
		for (Line l : o.goods)
			s += l.price * l.count;
		return s;
	}
}
