package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in for the app's servers, which do not exist. stubs/hosts maps every host the code
 * names to 127.0.0.1, and this one program answers for all of them on port 80, and over TLS on
 * port 443 for the calls that the app makes with https (its certificate, in stubs/server/backend.p12,
 * names every host of stubs/hosts, and test JVMs trust it as their trust store): the gog.* methods
 * (dispatched on the method parameter, whatever the path), the /Account and /Commodity paths, the
 * two uploads, the update service, the Weibo API paths that the Weibo stand-in calls, and the
 * images that its seed and the uploads name.
 *
 * Its state lives in memory. It is loaded from stubs/server/seed.json, read from the working
 * directory, and every answer is computed from that state and the request. In the seed every
 * time is given as minutes before the start, and loading turns it into epoch milliseconds, the
 * unit of every time the server answers with.
 */
public class Backend {
	static final int PORT = 80;
	static final int TLS_PORT = 443;
	static final String KEYS = "stubs/server/backend.p12";
	static final char[] KEYS_PASSWORD = "backend".toCharArray();
	/** Fields that carry a password: refused over plain http, as is SinaRegister, which answers with one. */
	static final Set<String> CREDENTIALS = Set.of("password", "gogPwd", "gogNewPwd");
	static final String SEED = "stubs/server/seed.json";
	static final String STARTED = "backend.started";
	/** While this system property is set, every request is answered 503, as by a server that is down. */
	static final String DOWN = "backend.down";
	static final String IMG = "http://img.service.example";
	static final String ITEM = "http://item.shop.example";
	/** Commodities per page of the shop lists and of /Commodity/Pull. */
	static final int PAGE = 10;
	/** Days per page of the favourites. */
	static final int FAV_DAYS = 3;
	/** How far away a user still counts as nearby. */
	static final double NEAR_KM = 50;
	static final long DAY = 24 * 60 * 60 * 1000L;
	static final Pattern IMAGE = Pattern.compile(".*?(?:_(\\d+)x(\\d+))?\\.(png|jpe?g|gif)", Pattern.CASE_INSENSITIVE);
	static final DateTimeFormatter LIKE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());
	static final DateTimeFormatter WEIBO_DATE = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
			.withZone(ZoneId.systemDefault());
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static class User {
		String id, email, pwd, nick, sex, head, phone;
		/** The bound Weibo user, 0 for none. */
		long sina;
		/** The last position reported by gog.getCoordinates; null until then. */
		Double lat, lon;
		/** Followed user id to the time of following. */
		Map<String, Long> follows = new LinkedHashMap<String, Long>();
		/** Liked commodity id to the time of liking. */
		Map<Integer, Long> likes = new LinkedHashMap<Integer, Long>();
	}

	static class Group {
		int id, parent;
		String name, icon, desc, owner;
		/** Member id to the time of joining. */
		Map<String, Long> members = new LinkedHashMap<String, Long>();
	}

	/** A post, or one of a post's replies (the app reads both as Bbs_Comment). */
	static class Post {
		int id, group, type, views;
		String author, title, content, img;
		long time, up;
		List<Post> replies = new ArrayList<Post>();
	}

	/** One line of a feed: a post, a reply ("topic") or a follow ("friend"). */
	static class Event {
		String actor, type, friend, info;
		int group, topic;
		long time;
	}

	/** A notification: a reply to one's post ("topic"), a post in one's group ("group"), a new fan ("other"). */
	static class Notice {
		int id, group, topic;
		String to, type, content;
		long time;
		boolean read;
	}

	static class Chat {
		int id;
		String a, b;
		List<Msg> msgs = new ArrayList<Msg>();

		boolean has(String user) {
			return a.equals(user) || b.equals(user);
		}
	}

	static class Msg {
		String from, content;
		long time;
	}

	/** A tag of one kind: category, sex, timeline, property or topic. */
	static class Tag {
		int id;
		String kind, name, image, desc;
	}

	static class Commodity {
		int id, price, h, baseLikes, activity, fanliNeed, fanliDays, buys;
		String title, area;
		boolean soldOut;
		Set<Integer> tags = new HashSet<Integer>();
	}

	/** A banner topic of one place (lamashe, all, hot, category). */
	static class Banner {
		int id, type;
		String place, title, photo, link;
	}

	/** A user's share of a commodity; clicks counts the visits to its share link. */
	static class Share {
		int id, commodity, clicks;
		String user;
		long time;
	}

	static class WeiboUser {
		long id;
		String screen_name, name, gender, description, url, avatar, token;
		int province, city;
		boolean verified;
		List<Long> friends = new ArrayList<Long>();
		transient List<Map<String, Object>> statuses = new ArrayList<Map<String, Object>>();
	}

	static class Version {
		String softVersion, softUrl, updateDescription, NoticeInfo;
		int NoticeID;
	}

	static class Seed {
		Version version;
		List<User> users;
		List<WeiboUser> weibo;
		List<Group> groups;
		List<Post> posts;
		List<Chat> chats;
		List<Tag> tags;
		List<Commodity> commodities;
		List<Share> shares;
		List<Banner> banners;
	}

	final long started = System.currentTimeMillis();
	final Version version;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<Long, WeiboUser> weibo = new LinkedHashMap<Long, WeiboUser>();
	final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	final List<Event> events = new ArrayList<Event>();
	final List<Notice> notices = new ArrayList<Notice>();
	final List<Chat> chats = new ArrayList<Chat>();
	final Map<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();
	final Map<Integer, Commodity> commodities = new LinkedHashMap<Integer, Commodity>();
	final List<Share> shares = new ArrayList<Share>();
	final List<Banner> banners = new ArrayList<Banner>();
	/** Uploaded files by path; served back to any host. */
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** The account last signed in from each client address, for calls that name none. */
	final Map<String, String> signedIn = new HashMap<String, String>();
	final Random random = new Random();
	int lastPost, lastReply, lastNotice, lastChat, lastShare, lastFile;
	long lastStatus = 3800000000000000L;

	Backend(Seed s) {
		version = s.version;
		for (Tag t : s.tags) tags.put(t.id, t);
		for (Commodity c : s.commodities) commodities.put(c.id, c);
		for (WeiboUser w : s.weibo) weibo.put(w.id, w);
		banners.addAll(s.banners);
		for (User u : s.users) {
			u.likes.replaceAll((id, minutes) -> ago(minutes));
			users.put(u.id, u);
		}
		for (Group g : s.groups) {
			g.members.replaceAll((id, minutes) -> ago(minutes));
			groups.put(g.id, g);
		}
		// Follows, posts and replies are replayed through the same code as the requests, so the
		// seed's feeds and notifications come out of them.
		for (User u : s.users) {
			Map<String, Long> seeded = new LinkedHashMap<String, Long>(u.follows);
			u.follows.clear();
			for (Map.Entry<String, Long> e : seeded.entrySet()) {
				follow(u, users.get(e.getKey()), ago(e.getValue()));
			}
		}
		for (Post p : s.posts) {
			List<Post> replies = p.replies;
			p.replies = new ArrayList<Post>();
			p.time = ago(p.time);
			addPost(p);
			for (Post r : replies) {
				r.time = ago(r.time);
				addReply(p, r);
			}
		}
		for (Chat c : s.chats) {
			for (Msg m : c.msgs) m.time = ago(m.time);
			chats.add(c);
			lastChat = Math.max(lastChat, c.id);
		}
		for (Share sh : s.shares) {
			sh.time = ago(sh.time);
			shares.add(sh);
			lastShare = Math.max(lastShare, sh.id);
		}
	}

	long ago(long minutes) {
		return started - minutes * 60000L;
	}

	// ------------------------------------------------------------------ running

	/**
	 * Starts the server once per JVM: the guard is a system property, because Robolectric may load
	 * this class in more than one class loader. When port 80 or 443 is taken it logs that and returns.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			System.setProperty(STARTED, "true");
		}
		serve();
	}

	/** Runs the server alone, until the process is stopped. */
	public static void main(String[] a) throws InterruptedException {
		System.setProperty(STARTED, "true");
		if (serve() == null) {
			System.exit(1);
		}
		Thread.currentThread().join();
	}

	/**
	 * Binds from a daemon thread: the server's dispatcher thread inherits that, so it never keeps a
	 * test JVM alive. Returns null when the port is taken.
	 */
	static HttpServer serve() {
		FutureTask<HttpServer> bind = new FutureTask<HttpServer>(Backend::bind);
		Thread t = new Thread(bind, "backend-start");
		t.setDaemon(true);
		t.start();
		try {
			return bind.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			if (e.getCause() instanceof BindException) {
				System.err.println("backend: 127.0.0.1:" + PORT + " or :" + TLS_PORT + " is taken (" + e.getCause().getMessage() + ")");
				return null;
			}
			throw new IllegalStateException("backend: cannot start", e.getCause());
		}
	}

	static HttpServer bind() throws IOException {
		Backend backend = new Backend(GSON.fromJson(Files.readString(Paths.get(SEED)), Seed.class));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 64);
		HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TLS_PORT), 64);
		tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] { server, tls }) {
			s.createContext("/", backend::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
		System.out.println("backend: listening on 127.0.0.1:" + PORT + " and, with TLS, :" + TLS_PORT);
		return server;
	}

	static SSLContext sslContext() throws IOException {
		try (FileInputStream in = new FileInputStream(KEYS)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYS_PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, KEYS_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("backend: cannot load " + KEYS, e);
		}
	}

	void handle(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			if (System.getProperty(DOWN) != null) {
				send(ex, text(503, "backend: down"));
				return;
			}
			if (!(ex instanceof HttpsExchange) && (r.path.endsWith("/SinaRegister")
					|| !Collections.disjoint(r.p.keySet(), CREDENTIALS))) {
				send(ex, text(403, "backend: passwords travel over https only"));
				return;
			}
			boolean file = r.verb.equals("GET") && (files.containsKey(r.path) || IMAGE.matcher(r.path).matches());
			send(ex, file ? file(r) : answer(r));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, text(500, "backend: " + e));
			} catch (IOException ignored) {
				// the client has gone
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	// ------------------------------------------------------------------ requests and replies

	/**
	 * One request's values. Query strings are decoded once. A form body is decoded twice when it
	 * carries HttpUtils.syncConnect's "version" field, because that method URL-encodes each value
	 * before the form entity encodes it again; other form bodies once. Multipart text parts are
	 * URL-decoded when sent as US-ASCII (HttpUtils.post encodes them so), else taken as UTF-8.
	 */
	static class Req {
		final String verb, path, host, remote, auth;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex) throws IOException {
			Headers h = ex.getRequestHeaders();
			verb = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			host = h.containsKey("Host") ? h.getFirst("Host") : "127.0.0.1";
			remote = ex.getRemoteAddress().getAddress().getHostAddress();
			auth = h.getFirst("Authorization");
			form(ex.getRequestURI().getRawQuery(), false);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(h.getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				parts(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), true);
			}
		}

		void form(String raw, boolean body) {
			if (raw == null || raw.isEmpty()) return;
			Map<String, String> pairs = new LinkedHashMap<String, String>();
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				pairs.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : pair.substring(eq + 1));
			}
			boolean twice = body && pairs.containsKey("version");
			for (Map.Entry<String, String> e : pairs.entrySet()) {
				String v = decode(e.getValue());
				p.put(e.getKey(), twice ? decode(v) : v);
			}
		}

		void parts(byte[] body, String boundary) {
			byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, dash, 0);
			while (at >= 0 && at + dash.length + 2 <= body.length && body[at + dash.length] != '-') {
				int start = at + dash.length + 2;
				int next = indexOf(body, dash, start);
				int headEnd = indexOf(body, blank, start);
				if (next < 0 || headEnd < 0 || headEnd > next) break;
				String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attribute(head, "name");
				if (attribute(head, "filename") != null) {
					files.put(name, data);
				} else {
					String text = new String(data, StandardCharsets.UTF_8);
					p.put(name, head.toUpperCase(Locale.ROOT).contains("US-ASCII") ? decode(text) : text);
				}
				at = next;
			}
		}

		static String attribute(String head, String name) {
			Matcher m = Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		String p(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		boolean has(String key) {
			return !p(key).isEmpty();
		}

		int i(String key, int fallback) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		long l(String key) {
			try {
				return Long.parseLong(p(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double d(String key) {
			try {
				return Double.parseDouble(p(key).trim());
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		/** The page size the caller asks, 20 when it names none. */
		int size() {
			return Math.max(1, Math.min(100, i("pageSize", 20)));
		}

		/** A Weibo access token, as a parameter or as an OAuth2 header. */
		String token() {
			if (has("access_token")) return p("access_token");
			return auth != null && auth.startsWith("OAuth2 ") ? auth.substring(7).trim() : "";
		}
	}

	static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	static Reply json(Object o) {
		return json(200, o);
	}

	static Reply json(int code, Object o) {
		return new Reply(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Reply text(int code, String s) {
		return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/** A JSON object from key, value pairs; null values are left out. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static Map<String, Object> result(String id, String msg) {
		return m("ReturnID", id, "ReturnMsg", msg);
	}

	static Map<String, Object> list(String id, String msg, List<?> contents) {
		return m("ReturnID", id, "ReturnMsg", msg, "contents", contents);
	}

	/** Page num (counting from 1) of the given size. */
	static <T> List<T> page(List<T> all, int num, int size) {
		int from = Math.max(0, num - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ------------------------------------------------------------------ dispatch

	synchronized Reply answer(Req r) {
		String path = r.path.toLowerCase(Locale.ROOT);
		String method = r.p("method");
		if (path.startsWith("/2/")) return weibo(r, path);
		if (method.startsWith("gog.")) return json(gog(r, method.substring(4)));
		if (path.equals("/api/soft.asp") && method.equals("updateVersion")) return json(update(r));
		switch (path) {
		case "/account/passportlogin":
			return json(login(r));
		case "/account/changeuser":
			return json(changeUser(r));
		case "/account/sinaregister":
			return json(sinaRegister(r));
		case "/commodity/pullcategorytags":
			return json(categoryTags());
		case "/item.htm": // the buy link, which the app extends with its own query
			return itemPage("item", r.i("id", 0));
		case "/putlocalfile.aspx":
			byte[] f = r.files.get("FileUpload");
			return f == null ? text(400, "no file") : text(200, store(r, "/upload/" + (++lastFile), f));
		}
		if (path.startsWith("/commodity/pull")) return json(pull(r, path.substring("/commodity/pull".length()).replace("/", "")));
		String[] seg = path.split("/");
		if (seg.length == 3 && (seg[1].equals("item") || seg[1].equals("share")) && seg[2].matches("\\d+")) {
			return itemPage(seg[1], Integer.parseInt(seg[2]));
		}
		return text(404, "not found: " + r.path);
	}

	Object gog(Req r, String name) {
		switch (name) {
		case "userReg":
			return register(r);
		case "gogPwdUpdate":
			return password(r);
		case "getUserInfo":
			return userInfo(r);
		case "userBindSina":
			return bindSina(r);
		case "userVcardUpdate":
			return vcard(r);
		case "SinagHeadImg":
			return headUpload(r);
		case "getCoordinates":
			return coordinates(r);
		case "userFeedback":
			return feedback(r);
		case "getGroupList":
			return groupList(r);
		case "commodityTopicGet":
			return banners(r);
		case "getArticleList":
			return articleList(r);
		case "getArticleDetail":
			return articleDetail(r);
		case "getTopicsComments":
			return comments(r);
		case "articleAdd":
			return articleAdd(r);
		case "articleFeed":
			return articleFeed(r);
		case "getDynamic":
			return dynamics(r);
		case "getUserMessage":
			return notices(r);
		case "getUserMsgList":
			return chatList(r);
		case "getUserMsgDetail":
			return chatDetail(r);
		case "sendMsg":
			return sendMsg(r);
		case "getUserCenter":
			return userCenter(r);
		case "addUserGuanzhu":
			return follow(r);
		case "getLocalUser":
		case "getUserFollow":
		case "getUserFans":
			return people(r, name);
		case "commodityListGet":
			return commodityList(r);
		case "commodityHotListGet":
			return hotList(r);
		case "commodityLikedListGet":
			return likedList(r);
		case "commodityShareGet":
			return shareList(r);
		case "commodityDetailGet":
			return detail(r);
		case "commodityShareUrlGet":
			return shareUrl(r);
		case "commodityLikedUpdate":
			return like(r);
		case "commodityBuyClick":
			return buyClick(r);
		default:
			return result("9999", "未知的方法：gog." + name);
		}
	}

	// ------------------------------------------------------------------ accounts

	User user(String id) {
		return id == null ? null : users.get(id.trim());
	}

	User byEmail(String email) {
		for (User u : users.values()) {
			if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) return u;
		}
		return null;
	}

	User bySina(long sina) {
		for (User u : users.values()) {
			if (sina != 0 && u.sina == sina) return u;
		}
		return null;
	}

	static String head(User u) {
		return u.head == null ? "" : u.head;
	}

	String newUserId() {
		long max = 10000;
		for (String id : users.keySet()) max = Math.max(max, Long.parseLong(id));
		return String.valueOf(max + 1);
	}

	/** Why an e-mail cannot be used by self, or null. */
	String badEmail(String email, User self) {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "请输入正确格式的Email地址";
		User other = byEmail(email);
		return other != null && other != self ? "该邮箱已被注册" : null;
	}

	static String badPassword(String pwd) {
		return pwd.trim().length() < 4 || pwd.trim().length() > 20 ? "密码长度应为4~20位" : null;
	}

	static String badNick(String nick) {
		return nick.length() < 2 || nick.length() > 20 ? "昵称长度应为2~20个字" : null;
	}

	static Map<String, Object> reg(String id, String msg, User u) {
		return m("ReturnID", id, "ReturnMsg", msg, "GogID", u == null ? null : u.id);
	}

	/** POST /Account/PassportLogin: the ID or the e-mail, and the password. */
	Object login(Req r) {
		String name = r.p("username").trim();
		User u = users.containsKey(name) ? users.get(name) : byEmail(name);
		if (u == null) return m("ReturnID", "1002", "ReturnMsg", "帐号不存在", "gHeadImg", "");
		if (!u.pwd.equals(r.p("password"))) return m("ReturnID", "1003", "ReturnMsg", "密码错误，请重新输入", "gHeadImg", "");
		signedIn.put(r.remote, u.id);
		return m("ReturnID", "1000", "ReturnMsg", "登录成功", "gogID", u.id, "gHeadImg", head(u));
	}

	Object register(Req r) {
		String email = r.p("gEmail").trim(), pwd = r.p("gogPwd"), nick = r.p("name").trim();
		String bad = badEmail(email, null);
		if (bad == null) bad = badPassword(pwd);
		if (bad == null) bad = badNick(nick);
		if (bad != null) return reg("1002", bad, null);
		User u = new User();
		u.id = newUserId();
		u.email = email;
		u.pwd = pwd;
		u.nick = nick;
		u.sex = "1".equals(r.p("gSex")) ? "1" : "0";
		u.head = "";
		u.phone = "";
		users.put(u.id, u);
		signedIn.put(r.remote, u.id);
		return reg("1000", "注册成功", u);
	}

	/** POST /Account/ChangeUser: nick, phone, e-mail and, when uploaded, the avatar. */
	Object changeUser(Req r) {
		User u = user(r.p("gogID"));
		if (u == null) return reg("1002", "请先登录", null);
		String nick = r.p("nick").trim(), email = r.p("email").trim();
		String bad = badNick(nick);
		if (bad == null) bad = badEmail(email, u);
		if (bad != null) return reg("1003", bad, u);
		u.nick = nick;
		u.email = email;
		u.phone = r.p("gPhone").trim();
		if (r.has("gHeadImg")) u.head = r.p("gHeadImg");
		return reg("1000", "资料已更新", u);
	}

	/** gog.gogPwdUpdate: a new password, and with gEmail (completing a Weibo account) the e-mail too. */
	Object password(Req r) {
		User u = user(r.p("gogID"));
		if (u == null) return reg("1002", "帐号不存在", null);
		if (!u.pwd.equals(r.p("gogPwd"))) return reg("1003", "原密码错误", u);
		String bad = badPassword(r.p("gogNewPwd"));
		if (bad == null && r.has("gEmail")) bad = badEmail(r.p("gEmail").trim(), u);
		if (bad != null) return reg("1004", bad, u);
		u.pwd = r.p("gogNewPwd");
		if (r.has("gEmail")) u.email = r.p("gEmail").trim();
		return reg("1000", "修改成功", u);
	}

	Object userInfo(Req r) {
		User u = user(r.p("gogID"));
		if (u == null) return result("1002", "用户不存在");
		return m("ReturnID", "1000", "ReturnMsg", "", "GogID", u.id, "nick", u.nick, "gHeadImg", head(u), "gSex", u.sex,
				"gVcardID", Integer.parseInt(u.id), "phone", u.phone, "email", u.email, "gCommodityUserLikeNum", u.likes.size());
	}

	/**
	 * POST /Account/SinaRegister: 1000 signs in the account bound to that Weibo user; 1001 creates
	 * one and returns its generated password as plainPassword.
	 */
	Object sinaRegister(Req r) {
		long sina = r.l("sinaID");
		if (sina == 0) return result("1003", "缺少微博帐号");
		User u = bySina(sina);
		String id = "1000", plain = null;
		if (u == null) {
			u = new User();
			u.id = newUserId();
			u.nick = r.p("nick");
			u.sex = "1".equals(r.p("gSex")) ? "1" : "0";
			u.head = r.p("gHeadImg");
			u.email = "";
			u.phone = "";
			u.sina = sina;
			u.pwd = plain = String.format("%06d", random.nextInt(1000000));
			users.put(u.id, u);
			id = "1001";
		}
		signedIn.put(r.remote, u.id);
		return m("ReturnID", id, "ReturnMsg", id.equals("1000") ? "登录成功" : "已为您创建帐号", "gogID", u.id,
				"sinaID", String.valueOf(sina), "gEmail", u.email, "gPhone", u.phone, "plainPassword", plain);
	}

	/** gog.userBindSina: one Weibo user per account; the avatar fills an empty one. */
	Object bindSina(Req r) {
		User u = user(r.p("gogID"));
		long sina = r.l("sinaID");
		if (u == null || sina == 0) return result("1002", "请先登录");
		User other = bySina(sina);
		if (other != null && other != u) return result("1003", "该微博已绑定其他帐号");
		u.sina = sina;
		if (head(u).isEmpty()) u.head = r.p("gHeadImg");
		return result("1000", "绑定成功");
	}

	/** gog.userVcardUpdate: the app sends no gogID, so the account is the one last signed in from the caller. */
	Object vcard(Req r) {
		User u = user(r.has("gogID") ? r.p("gogID") : signedIn.get(r.remote));
		if (u == null) return reg("1002", "请先登录", null);
		if (!r.has("gHeadImg")) return reg("1003", "头像上传失败", u);
		u.head = r.p("gHeadImg");
		return reg("1000", "头像已更新", u);
	}

	/** Multipart /api_wap?method=gog.SinagHeadImg: the image is stored under its MD5. */
	Object headUpload(Req r) {
		byte[] f = r.files.get("FileUpload1");
		if (f == null) return result("1003", "没有收到图片");
		return m("ReturnID", "1000", "ReturnMsg", "上传成功", "gHeadImg", store(r, "/head/" + md5(f), f));
	}

	Object coordinates(Req r) {
		User u = user(r.p("gogID"));
		double lat = r.d("Latitude"), lon = r.d("Longitude");
		if (Double.isNaN(lat) || Double.isNaN(lon)) return result("1003", "位置无效");
		if (u != null) {
			u.lat = lat;
			u.lon = lon;
		}
		return result("1000", "位置已记录");
	}

	Object feedback(Req r) {
		String text = r.p("gFeedbackText").trim();
		if (text.isEmpty()) return result("1003", "内容不能为空");
		System.out.println("backend: feedback (" + r.p("gFeedbackSoftOS") + " " + r.p("gFeedbackSoftVersion") + "): " + text);
		return result("1000", "感谢您的反馈");
	}

	/** POST /api/soft.asp, method=updateVersion: 1000 with the newer version, 9001 when softVersion is the newest. */
	Object update(Req r) {
		if (!newer(version.softVersion, r.p("softVersion"))) return result("9001", "已是最新版本");
		return m("ReturnID", "1000", "ReturnMsg", "发现新版本", "softVersion", version.softVersion, "softUrl", version.softUrl,
				"updateDescription", version.updateDescription);
	}

	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q) return p > q;
		}
		return false;
	}

	static int number(String s) {
		String digits = s.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	// ------------------------------------------------------------------ forum

	boolean hasChildren(Group g) {
		for (Group x : groups.values()) {
			if (x.parent == g.id) return true;
		}
		return false;
	}

	int topicCount(Group g) {
		int n = 0;
		for (Post p : posts.values()) {
			if (p.group == g.id) n++;
		}
		return n;
	}

	/** The fields of BaseGroup. */
	Map<String, Object> groupFields(Group g) {
		return m("groupid", g.id, "groupname", g.name, "groupicon", g.icon, "groupdesc", g.desc, "gogID", g.owner,
				"haveSonList", hasChildren(g) ? 1 : 0, "count_topic", topicCount(g), "count_user", g.members.size());
	}

	/**
	 * gog.getGroupList: iyouboxState 0 gives the top level; any other value the sub-level. The app
	 * opens a sub-level with the parent's haveSonList (1), not its id, so the sub-level is one list.
	 */
	Object groupList(Req r) {
		boolean top = r.i("iyouboxState", 0) == 0;
		List<Object> out = new ArrayList<Object>();
		for (Group g : groups.values()) {
			if ((g.parent == 0) != top) continue;
			List<Map.Entry<String, Long>> joined = new ArrayList<Map.Entry<String, Long>>(g.members.entrySet());
			joined.sort(Map.Entry.<String, Long>comparingByValue().reversed());
			List<Object> members = new ArrayList<Object>();
			for (Map.Entry<String, Long> e : joined) {
				User u = users.get(e.getKey());
				members.add(m("addtime", e.getValue(), "username", u.nick, "gHeadimg", head(u), "groupid", g.id, "gogID", u.id));
			}
			Map<String, Object> j = groupFields(g);
			j.put("groupusers", members);
			out.add(j);
		}
		return list("1000", "", out);
	}

	/** gog.commodityTopicGet: the place's banners, as contents (forum) and as gCommodityTopics (shop). */
	Object banners(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Banner b : banners) {
			if (b.place.equals(r.p("gCommodityTopicURI"))) {
				out.add(m("gCommodityTopicID", b.id, "gCommodityTopicLink", b.link, "gCommodityTopicPhoto", b.photo,
						"gCommodityTopicTitle", b.title, "gCommodityTopicType", b.type));
			}
		}
		return m("ReturnID", "1000", "ReturnMsg", "", "countNum", out.size(), "gCommodityTopics", out, "contents", out);
	}

	void addPost(Post p) {
		if (p.id == 0) p.id = lastPost + 1;
		lastPost = Math.max(lastPost, p.id);
		p.up = p.time;
		posts.put(p.id, p);
		Group g = groups.get(p.group);
		User a = users.get(p.author);
		g.members.putIfAbsent(a.id, p.time);
		event(a, "topic", null, "发表了新帖：" + p.title, g.id, p.id, p.time);
		for (String member : g.members.keySet()) {
			if (!member.equals(a.id)) {
				notice(member, "group", a.nick + " 在「" + g.name + "」发表了新帖：" + p.title, g.id, 0, p.time);
			}
		}
	}

	void addReply(Post topic, Post r) {
		r.id = ++lastReply;
		topic.replies.add(r);
		topic.up = r.time;
		User a = users.get(r.author);
		event(a, "topic", null, "回复了帖子：" + topic.title, topic.group, topic.id, r.time);
		if (!topic.author.equals(a.id)) {
			notice(topic.author, "topic", a.nick + " 回复了你的帖子：" + topic.title, topic.group, topic.id, r.time);
		}
	}

	void event(User actor, String type, User friend, String info, int group, int topic, long time) {
		Event e = new Event();
		e.actor = actor.id;
		e.type = type;
		e.friend = friend == null ? null : friend.id;
		e.info = info;
		e.group = group;
		e.topic = topic;
		e.time = time;
		events.add(e);
	}

	void notice(String to, String type, String content, int group, int topic, long time) {
		Notice n = new Notice();
		n.id = ++lastNotice;
		n.to = to;
		n.type = type;
		n.content = content;
		n.group = group;
		n.topic = topic;
		n.time = time;
		notices.add(n);
	}

	/** A post as Bbs_Comment; lists carry the title alone, the detail the content as HTML. */
	Map<String, Object> post(Post p, boolean full) {
		User a = users.get(p.author);
		String content = "";
		if (full) {
			content = p.content + (p.img == null || p.img.isEmpty() ? "" : "<br/><img src=\"" + p.img + "\"/>");
		}
		return m("typeid", p.type, "addtime", p.time, "uptime", p.up, "commentid", 0, "username", a.nick, "userhead", head(a),
				"title", p.title, "content", content, "count_view", p.views, "topicid", p.id, "count_comment", p.replies.size(),
				"gogID", a.id);
	}

	Map<String, Object> reply(Post topic, Post r) {
		User a = users.get(r.author);
		return m("typeid", 0, "addtime", r.time, "uptime", r.time, "commentid", r.id, "username", a.nick, "userhead", head(a),
				"title", "", "content", r.content, "count_view", 0, "topicid", topic.id, "count_comment", 0, "gogID", a.id);
	}

	/** gog.getArticleList: the group's posts, last replied first, pages from 1. */
	Object articleList(Req r) {
		Group g = groups.get(r.i("groupid", 0));
		if (g == null) return list("1002", "小组不存在", null);
		List<Post> in = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.group == g.id) in.add(p);
		}
		in.sort(Comparator.comparingLong((Post p) -> p.up).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Post p : page(in, r.i("pageNum", 1), r.size())) out.add(post(p, false));
		Map<String, Object> j = m("groupname", g.name, "groupicon", g.icon, "groupdesc", g.desc, "count_topic", in.size(),
				"count_user", g.members.size(), "contentsArticles", out);
		return list("1000", "", Collections.singletonList(j));
	}

	/** gog.getArticleDetail: counts a view. */
	Object articleDetail(Req r) {
		Post p = posts.get(r.i("topicid", 0));
		if (p == null) return list("1002", "帖子不存在或已被删除", null);
		p.views++;
		return list("1000", "", Collections.singletonList(post(p, true)));
	}

	/** gog.getTopicsComments: the replies in order, pages from 1. */
	Object comments(Req r) {
		Post p = posts.get(r.i("topicid", 0));
		if (p == null) return list("1002", "帖子不存在或已被删除", new ArrayList<Object>());
		List<Object> out = new ArrayList<Object>();
		for (Post x : page(p.replies, r.i("pageNum", 1), r.size())) out.add(reply(p, x));
		return list("1000", "", out);
	}

	Object articleAdd(Req r) {
		User u = user(r.p("gogID"));
		Group g = groups.get(r.i("groupid", 0));
		if (u == null) return result("1002", "请先登录");
		if (g == null) return result("1003", "小组不存在");
		if (r.p("title").trim().isEmpty() || r.p("content").trim().isEmpty()) return result("1004", "标题和内容不能为空");
		Post p = new Post();
		p.group = g.id;
		p.type = r.i("typeid", 0);
		p.author = u.id;
		p.title = r.p("title").trim();
		p.content = r.p("content");
		p.img = r.p("contentImg");
		p.time = System.currentTimeMillis();
		addPost(p);
		return result("1000", "发表成功");
	}

	Object articleFeed(Req r) {
		User u = user(r.p("gogID"));
		Post topic = posts.get(r.i("topicid", 0));
		if (u == null) return result("1002", "请先登录");
		if (topic == null) return result("1003", "帖子不存在或已被删除");
		if (r.p("content").trim().isEmpty()) return result("1004", "内容不能为空");
		Post p = new Post();
		p.author = u.id;
		p.content = r.p("content");
		p.time = System.currentTimeMillis();
		addReply(topic, p);
		return result("1000", "回复成功");
	}

	// ------------------------------------------------------------------ feeds, notifications, messages

	/** gog.getDynamic: what the user and the users followed did, newest first, pages from 0. */
	Object dynamics(Req r) {
		User u = user(r.p("gogID"));
		if (u == null) return list("1002", "请先登录", new ArrayList<Object>());
		List<Event> mine = new ArrayList<Event>();
		for (Event e : events) {
			if (e.actor.equals(u.id) || u.follows.containsKey(e.actor)) mine.add(e);
		}
		mine.sort(Comparator.comparingLong((Event e) -> e.time).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Event e : page(mine, r.i("pageNum", 0) + 1, r.size())) {
			User a = users.get(e.actor), f = users.get(e.friend);
			out.add(m("addtime", e.time, "username", a.nick, "userhead", head(a), "friendid", e.friend,
					"friendname", f == null ? null : f.nick, "friendhead", f == null ? null : head(f), "info", e.info,
					"feedtype", e.type, "groupid", e.group == 0 ? null : String.valueOf(e.group),
					"topicid", e.topic == 0 ? null : String.valueOf(e.topic), "gogID", a.id));
		}
		return list("1000", "", out);
	}

	/** gog.getUserMessage: notifications, newest first, pages from 0; listing one marks it read. */
	Object notices(Req r) {
		User u = user(r.p("gogID"));
		if (u == null) return list("1002", "请先登录", new ArrayList<Object>());
		List<Notice> mine = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.to.equals(u.id)) mine.add(n);
		}
		mine.sort(Comparator.comparingLong((Notice n) -> n.time).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Notice n : page(mine, r.i("pageNum", 0) + 1, r.size())) {
			out.add(m("messageType", n.type, "isread", n.read ? 1 : 0, "addtime", n.time, "groupid", n.group, "messageid", n.id,
					"content", n.content, "topicid", n.topic == 0 ? null : String.valueOf(n.topic)));
			n.read = true;
		}
		return list("1000", "", out);
	}

	Map<String, Object> message(Chat c, Msg msg, User shown) {
		return m("gogID", shown.id, "addtime", msg.time, "username", shown.nick, "gHeadImg", head(shown), "gMsgID", c.id,
				"content", msg.content);
	}

	/** gog.getUserMsgList: one line per conversation, showing the other user and the last message. */
	Object chatList(Req r) {
		User u = user(r.p("gogID"));
		if (u == null) return list("1002", "请先登录", new ArrayList<Object>());
		List<Chat> mine = new ArrayList<Chat>();
		for (Chat c : chats) {
			if (c.has(u.id) && !c.msgs.isEmpty()) mine.add(c);
		}
		mine.sort(Comparator.comparingLong((Chat c) -> c.msgs.get(c.msgs.size() - 1).time).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Chat c : page(mine, r.i("pageNum", 0) + 1, r.size())) {
			out.add(message(c, c.msgs.get(c.msgs.size() - 1), users.get(c.a.equals(u.id) ? c.b : c.a)));
		}
		return list("1000", "", out);
	}

	/** gog.getUserMsgDetail: a conversation's messages in order, pages from 0. */
	Object chatDetail(Req r) {
		User u = user(r.p("gogID"));
		Chat c = chat(r.i("gMsgID", 0));
		if (u == null || c == null || !c.has(u.id)) return list("1002", "私信不存在", new ArrayList<Object>());
		List<Object> out = new ArrayList<Object>();
		for (Msg msg : page(c.msgs, r.i("pageNum", 0) + 1, r.size())) out.add(message(c, msg, users.get(msg.from)));
		return list("1000", "", out);
	}

	Chat chat(int id) {
		for (Chat c : chats) {
			if (c.id == id) return c;
		}
		return null;
	}

	/** gog.sendMsg: into the conversation gMsgID, else the one with toGogID, else a new one. */
	Object sendMsg(Req r) {
		User u = user(r.p("gogID"));
		if (u == null) return result("1002", "请先登录");
		if (r.p("content").trim().isEmpty()) return result("1003", "内容不能为空");
		Chat c = chat(r.i("gMsgID", 0));
		if (c == null || !c.has(u.id)) {
			c = null;
			for (Chat x : chats) {
				if (x.has(u.id) && x.has(r.p("toGogID"))) c = x;
			}
		}
		if (c == null) {
			User to = user(r.p("toGogID"));
			if (to == null || to == u) return result("1004", "收信人不存在");
			c = new Chat();
			c.id = ++lastChat;
			c.a = u.id;
			c.b = to.id;
			chats.add(c);
		}
		Msg msg = new Msg();
		msg.from = u.id;
		msg.content = r.p("content");
		msg.time = System.currentTimeMillis();
		c.msgs.add(msg);
		return result("1000", "发送成功");
	}

	// ------------------------------------------------------------------ people

	int fans(User u) {
		int n = 0;
		for (User x : users.values()) {
			if (x.follows.containsKey(u.id)) n++;
		}
		return n;
	}

	void follow(User u, User f, long time) {
		u.follows.put(f.id, time);
		event(u, "friend", f, "关注了 " + f.nick, 0, 0, time);
		notice(f.id, "other", u.nick + " 关注了你", 0, 0, time);
	}

	/** gog.getUserCenter: the profile and the user's posts, newest first, pages from 1. */
	Object userCenter(Req r) {
		User u = user(r.p("gogID")), me = user(r.p("mygogID"));
		if (u == null) return list("1002", "用户不存在", null);
		List<Post> mine = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.author.equals(u.id)) mine.add(p);
		}
		mine.sort(Comparator.comparingLong((Post p) -> p.time).reversed());
		List<Object> topics = new ArrayList<Object>();
		for (Post p : page(mine, r.i("pageNum", 1), r.size())) {
			Map<String, Object> j = groupFields(groups.get(p.group));
			j.putAll(m("gogID", p.author, "topicid", p.id, "count_comment", String.valueOf(p.replies.size()), "title", p.title,
					"count_view", String.valueOf(p.views), "uptime", String.valueOf(p.up)));
			topics.add(j);
		}
		int dynamic = 0;
		for (Event e : events) {
			if (e.actor.equals(u.id)) dynamic++;
		}
		return list("1000", "", Collections.singletonList(m("gogID", u.id, "username", u.nick, "userhead", head(u),
				"countGuanzhu", u.follows.size(), "countFans", fans(u), "countDynamic", dynamic, "countBaobei", u.likes.size(),
				"isGaunzhu", me != null && me.follows.containsKey(u.id) ? 1 : 0, "topics", topics)));
	}

	/** gog.addUserGuanzhu: gAction 1 follows, 0 unfollows. */
	Object follow(Req r) {
		User u = user(r.p("gogID")), f = user(r.p("friendID"));
		if (u == null) return result("1002", "请先登录");
		if (f == null || f == u) return result("1003", "不能关注该用户");
		if ("1".equals(r.p("gAction"))) {
			if (!u.follows.containsKey(f.id)) follow(u, f, System.currentTimeMillis());
			return result("1000", "关注成功");
		}
		u.follows.remove(f.id);
		return result("1000", "已取消关注");
	}

	/**
	 * gog.getLocalUser (users with a reported position within NEAR_KM of the given one, nearest
	 * first), gog.getUserFollow and gog.getUserFans (newest first); pages from 1.
	 */
	Object people(Req r, String name) {
		User who = user(r.p("gogID")), me = user(r.p("myGogID"));
		double lat = r.d("userLatitude"), lon = r.d("userLongitude");
		boolean located = !Double.isNaN(lat) && !Double.isNaN(lon);
		List<User> found = new ArrayList<User>();
		if (name.equals("getLocalUser")) {
			if (!located) return list("1002", "位置信息获取失败", new ArrayList<Object>());
			for (User x : users.values()) {
				if (x.lat != null && x != me && x != who && km(lat, lon, x) <= NEAR_KM) found.add(x);
			}
			found.sort(Comparator.comparingDouble((User x) -> km(lat, lon, x)));
		} else {
			if (who == null) return list("1002", "用户不存在", new ArrayList<Object>());
			boolean follows = name.equals("getUserFollow");
			for (User x : users.values()) {
				if (follows ? who.follows.containsKey(x.id) : x.follows.containsKey(who.id)) found.add(x);
			}
			found.sort(Comparator.comparingLong((User x) -> follows ? who.follows.get(x.id) : x.follows.get(who.id)).reversed());
		}
		List<Object> out = new ArrayList<Object>();
		for (User x : page(found, r.i("pageNum", 1), r.size())) {
			String distance = null;
			if (located && x.lat != null) {
				double d = km(lat, lon, x);
				distance = d < 1 ? Math.round(d * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", d);
			}
			out.add(m("gogID", x.id, "countGuanzhu", x.follows.size(), "countFans", fans(x), "distance", distance,
					"isGaunzhu", me != null && me.follows.containsKey(x.id) ? 1 : 0, "userhead", head(x), "username", x.nick));
		}
		return list("1000", "", out);
	}

	/** Great-circle distance in kilometres. */
	static double km(double lat, double lon, User u) {
		double p = Math.toRadians(u.lat - lat), q = Math.toRadians(u.lon - lon);
		double a = Math.pow(Math.sin(p / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(u.lat)) * Math.pow(Math.sin(q / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ------------------------------------------------------------------ shop

	int likes(Commodity c) {
		int n = c.baseLikes;
		for (User u : users.values()) {
			if (u.likes.containsKey(c.id)) n++;
		}
		return n;
	}

	static boolean liked(User u, Commodity c) {
		return u != null && u.likes.containsKey(c.id);
	}

	static String photo(Commodity c, String kind, int w, int h) {
		return IMG + "/co/" + c.id + "/" + kind + "_" + w + "x" + h + ".png";
	}

	static int bigHeight(Commodity c) {
		return c.h * 3 / 2;
	}

	long fanliEnd(Commodity c) {
		return started + c.fanliDays * DAY;
	}

	/** A commodity as Position. */
	Map<String, Object> position(Commodity c, User u) {
		return m("gCommodityID", c.id, "gCommodityIsFanli", c.fanliNeed > 0 ? 1 : 0,
				"gCommodityWaterfallPhoto", photo(c, "waterfall", 160, c.h), "gCommodityWaterfallPhotoHeight", c.h,
				"gCommodityBigPhoto", photo(c, "big", 320, bigHeight(c)), "gCommodityBigPhotoHeight", bigHeight(c),
				"gCommodityLikeNum", likes(c), "gCommodityIsLiked", liked(u, c), "gCommodityTitle", c.title);
	}

	/** gog.commodityListGet: all commodities, or those whose title holds gSearch; 1001 on a page past the end. */
	Object commodityList(Req r) {
		User u = user(r.p("gogID"));
		String q = r.p("gSearch").trim().toLowerCase(Locale.ROOT);
		List<Commodity> hits = new ArrayList<Commodity>();
		for (Commodity c : commodities.values()) {
			if (c.title.toLowerCase(Locale.ROOT).contains(q)) hits.add(c);
		}
		int num = Math.max(1, r.i("pageNum", 1));
		List<Object> out = new ArrayList<Object>();
		for (Commodity c : page(hits, num, PAGE)) out.add(position(c, u));
		String msg = !out.isEmpty() ? "" : num == 1 ? "没有相关内容" : "已经是最后一页了";
		return m("ReturnID", out.isEmpty() ? "1001" : "1000", "ReturnMsg", msg, "countNum", hits.size(), "commoditys", out,
				"NoticeID", version.NoticeID, "NoticeInfo", version.NoticeInfo, "softVersion", version.softVersion,
				"softUrl", version.softUrl, "updateDescription", version.updateDescription);
	}

	/** gog.commodityHotListGet: ranked by likes plus buy clicks; 1001 on a page past the end. */
	Object hotList(Req r) {
		User u = user(r.p("gogID"));
		List<Commodity> hot = new ArrayList<Commodity>(commodities.values());
		hot.sort(Comparator.comparingInt((Commodity c) -> likes(c) + c.buys).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Commodity c : page(hot, r.i("pageNum", 1), PAGE)) {
			out.add(m("gCommodityActivityType", c.activity, "gCommodityID", c.id, "gCommodityIsLiked", liked(u, c),
					"gCommodityLikeNum", likes(c), "gCommodityMiddlePhoto", photo(c, "middle", 200, 200), "gCommodityTitle", c.title));
		}
		return m("ReturnID", out.isEmpty() ? "1001" : "1000", "ReturnMsg", out.isEmpty() ? "已经是最后一页了" : "",
				"countNum", hot.size(), "commoditys", out);
	}

	/**
	 * gog.commodityLikedListGet: the likes grouped by days ago (whole days since the like), nearest
	 * day first, FAV_DAYS days a page; lastDate is the last day of the page before (-1 first).
	 */
	Object likedList(Req r) {
		User u = user(r.p("gogID"));
		if (u == null) return result("1002", "用户不存在");
		long now = System.currentTimeMillis();
		List<Map.Entry<Integer, Long>> all = new ArrayList<Map.Entry<Integer, Long>>(u.likes.entrySet());
		all.sort(Map.Entry.<Integer, Long>comparingByValue().reversed());
		TreeMap<Integer, List<Object>> days = new TreeMap<Integer, List<Object>>();
		for (Map.Entry<Integer, Long> e : all) {
			Commodity c = commodities.get(e.getKey());
			int day = (int) ((now - e.getValue()) / DAY);
			days.computeIfAbsent(day, d -> new ArrayList<Object>()).add(m("gCommodityActivityType", c.activity,
					"gCommodityID", c.id, "gCommoditySmallPhoto", photo(c, "small", 100, 100),
					"gCommodityLikeDate", LIKE_DATE.format(Instant.ofEpochMilli(e.getValue())), "daysAgo", day, "isShow", true));
		}
		SortedMap<Integer, List<Object>> rest = days.tailMap(r.i("lastDate", -1) + 1);
		List<Object> out = new ArrayList<Object>();
		for (Map.Entry<Integer, List<Object>> e : rest.entrySet()) {
			if (out.size() == FAV_DAYS) break;
			out.add(m("daysAgo", e.getKey(), "daysCount", e.getValue().size(), "commoditys", e.getValue()));
		}
		return m("ReturnID", "1000", "ReturnMsg", "", "countNum", u.likes.size(), "OldDay", days.isEmpty() ? 0 : days.lastKey(),
				"commodityLists", out, "isHavePage", rest.size() > out.size());
	}

	/** gog.commodityShareGet: the user's shares; Orderby 1 by end date, 2 by clicks, 3 by clicks still needed. */
	Object shareList(Req r) {
		User u = user(r.p("gogID"));
		if (u == null) return result("1002", "用户不存在");
		List<Share> mine = new ArrayList<Share>();
		for (Share s : shares) {
			if (s.user.equals(u.id)) mine.add(s);
		}
		mine.sort(Comparator.comparingLong((Share s) -> s.time).reversed());
		int order = r.i("Orderby", 1);
		if (order == 2) {
			mine.sort(Comparator.comparingInt((Share s) -> s.clicks).reversed());
		} else {
			mine.sort(Comparator.comparingLong((Share s) -> {
				Commodity c = commodities.get(s.commodity);
				return c.fanliNeed == 0 ? Long.MAX_VALUE : order == 3 ? c.fanliNeed - s.clicks : fanliEnd(c);
			}));
		}
		long now = System.currentTimeMillis();
		List<Object> out = new ArrayList<Object>();
		for (Share s : mine) {
			Commodity c = commodities.get(s.commodity);
			boolean fanli = c.fanliNeed > 0;
			out.add(m("gCommodityFanliEndDate", fanli ? String.valueOf(fanliEnd(c)) : null,
					"gCommodityFanliNeedNum", Math.max(0, c.fanliNeed - s.clicks), "gCommodityID", c.id, "gCommodityIsFanli", fanli ? 1 : 0,
					"gCommodityShareDate", String.valueOf(s.time), "gCommodityShareNum", s.clicks,
					"gCommodityShareState", fanli && now < fanliEnd(c) && s.clicks < c.fanliNeed ? 1 : 0,
					"gCommoditySmallPhoto", photo(c, "small", 100, 100), "gCommodityState", c.soldOut ? 0 : 1, "gCommodityTitle", c.title));
		}
		return m("ReturnID", "1000", "ReturnMsg", "", "countNum", out.size(), "commoditys", out);
	}

	Object detail(Req r) {
		Commodity c = commodities.get(r.i("gCommodityID", 0));
		if (c == null) return result("1002", "商品不存在或已下架");
		User u = user(r.p("gogID"));
		String end = "";
		if (c.fanliNeed > 0) {
			long left = fanliEnd(c) - System.currentTimeMillis();
			end = left <= 0 ? "已结束" : ((left + DAY - 1) / DAY) + "天";
		}
		return m("ReturnID", "1000", "ReturnMsg", "", "gCommodityArea", c.area,
				"gCommodityBigPhoto", photo(c, "big", 320, bigHeight(c)), "gCommodityBigPhotoHeight", bigHeight(c),
				"gCommodityBuyLink", ITEM + "/item.htm?id=" + c.id, "gCommodityFanliEndDate", end,
				"gCommodityFanliNeedNum", c.fanliNeed, "gCommodityID", c.id, "gCommodityIsFanli", c.fanliNeed > 0 ? 1 : 0,
				"gCommodityIsLiked", liked(u, c) ? 1 : 0, "gCommodityLikeNum", likes(c), "gCommodityPrice", c.price,
				"gCommodityTitle", c.title, "gCommodityURL", ITEM + "/item.htm?id=" + c.id);
	}

	/** gog.commodityShareUrlGet: a signed-in user's share link, made on the first share and counting its visits. */
	Object shareUrl(Req r) {
		Commodity c = commodities.get(r.i("gCommodityID", 0));
		if (c == null) return result("1002", "商品不存在或已下架");
		User u = user(r.p("gogID"));
		if (u == null) return m("ReturnID", "1000", "ReturnMsg", "", "gCommodityShareURL", ITEM + "/item/" + c.id);
		Share share = null;
		for (Share s : shares) {
			if (s.user.equals(u.id) && s.commodity == c.id) share = s;
		}
		if (share == null) {
			share = new Share();
			share.id = ++lastShare;
			share.user = u.id;
			share.commodity = c.id;
			share.time = System.currentTimeMillis();
			shares.add(share);
		}
		return m("ReturnID", "1000", "ReturnMsg", "", "gCommodityShareURL", ITEM + "/share/" + share.id);
	}

	/** gog.commodityLikedUpdate: gAction 1 likes, 0 unlikes. */
	Object like(Req r) {
		User u = user(r.p("gogID"));
		Commodity c = commodities.get(r.i("gCommodityID", 0));
		if (u == null) return result("1002", "请先登录");
		if (c == null) return m("ReturnID", "1003", "ReturnMsg", "商品不存在或已下架", "gogID", u.id);
		switch (r.p("gAction")) {
		case "1":
			u.likes.putIfAbsent(c.id, System.currentTimeMillis());
			break;
		case "0":
			u.likes.remove(c.id);
			break;
		default:
			return m("ReturnID", "1004", "ReturnMsg", "无效的操作", "gogID", u.id);
		}
		return m("ReturnID", "1000", "ReturnMsg", "", "gogID", u.id);
	}

	/** gog.commodityBuyClick: counts towards the hot list. */
	Object buyClick(Req r) {
		Commodity c = commodities.get(r.i("gCommodityID", 0));
		if (c == null) return result("1002", "商品不存在或已下架");
		c.buys++;
		return result("1000", "");
	}

	/** /item/N and /item.htm?id=N: the commodity's page; /share/N: a share link, whose visit is counted. */
	Reply itemPage(String kind, int id) {
		Commodity c = commodities.get(id);
		if (kind.equals("share")) {
			Share s = null;
			for (Share x : shares) {
				if (x.id == id) s = x;
			}
			if (s == null) return text(404, "no such share");
			s.clicks++;
			c = commodities.get(s.commodity);
		}
		if (c == null) return text(404, "no such item");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + c.title + "</title></head><body><h1>" + c.title
				+ "</h1><img src=\"" + photo(c, "big", 320, bigHeight(c)) + "\"><p>￥" + c.price + "</p></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** POST /Commodity/PullCategoryTags: the category tags. */
	Object categoryTags() {
		List<Object> out = new ArrayList<Object>();
		for (Tag t : tags.values()) {
			if (t.kind.equals("category")) out.add(m("Description", t.desc, "Id", t.id, "TagImage", t.image, "TagName", t.name));
		}
		return m("Code", 10, "Msg", "", "DataList", out);
	}

	/**
	 * /Commodity/Pull: the commodities with tag CategoryTagId (a category or a topic; the scanned
	 * codes name it in the path too), narrowed by tagIds: any of the given tags of one kind, and
	 * every kind given. The filter lists are the tags of each kind that the tag's commodities
	 * carry. pageNumber counts from 1; past the end Commodities is empty.
	 */
	Object pull(Req r, String tail) {
		Tag tag = tags.get(r.has("CategoryTagId") ? r.i("CategoryTagId", 0) : tail.matches("\\d+") ? Integer.parseInt(tail) : 0);
		if (tag == null) return m("Code", 11, "Msg", "分类不存在");
		User u = user(r.p("gogID"));
		Map<String, Set<Integer>> wanted = new HashMap<String, Set<Integer>>();
		for (String s : r.p("tagIds").split(",")) {
			Tag t = s.trim().matches("\\d+") ? tags.get(Integer.parseInt(s.trim())) : null;
			if (t != null) wanted.computeIfAbsent(t.kind, k -> new HashSet<Integer>()).add(t.id);
		}
		List<Commodity> tagged = new ArrayList<Commodity>(), hits = new ArrayList<Commodity>();
		for (Commodity c : commodities.values()) {
			if (!c.tags.contains(tag.id)) continue;
			tagged.add(c);
			boolean ok = true;
			for (Set<Integer> any : wanted.values()) ok &= !Collections.disjoint(c.tags, any);
			if (ok) hits.add(c);
		}
		List<Object> out = new ArrayList<Object>();
		for (Commodity c : page(hits, r.i("pageNumber", 1), PAGE)) out.add(m("Data", position(c, u), "gCommodityIsLiked", liked(u, c)));
		return m("Code", 10, "Msg", "", "DataList", m("Title", tag.name, "SexTags", labels(tagged, "sex"),
				"TimelineTags", labels(tagged, "timeline"), "PropertyTags", labels(tagged, "property"), "Commodities", out));
	}

	List<Object> labels(List<Commodity> in, String kind) {
		List<Object> out = new ArrayList<Object>();
		for (Tag t : tags.values()) {
			if (!t.kind.equals(kind)) continue;
			for (Commodity c : in) {
				if (c.tags.contains(t.id)) {
					out.add(m("Id", t.id, "TagName", t.name));
					break;
				}
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ Weibo

	Map<String, Object> weiboUser(WeiboUser w) {
		int followers = 0;
		for (WeiboUser x : weibo.values()) {
			if (x.friends.contains(w.id)) followers++;
		}
		// location is always empty, and followers_count counts only the seeded users who list w
		// among their friends, unlike Weibo, which gives the user's own place and real follower
		// count.
		return m("id", w.id, "idstr", String.valueOf(w.id), "screen_name", w.screen_name, "name", w.name, "province", w.province,
				"city", w.city, "location", "", "description", w.description, "url", w.url, "profile_image_url", w.avatar,
				"avatar_large", w.avatar, "gender", w.gender, "followers_count", followers, "friends_count", w.friends.size(),
				"statuses_count", w.statuses.size(), "verified", w.verified);
	}

	WeiboUser weiboNamed(Req r, WeiboUser fallback) {
		if (r.has("uid")) return weibo.get(r.l("uid"));
		if (!r.has("screen_name")) return fallback;
		for (WeiboUser w : weibo.values()) {
			if (w.screen_name.equals(r.p("screen_name"))) return w;
		}
		return null;
	}

	static Reply weiboError(int code, String error, int errorCode, Req r) {
		return json(code, m("error", error, "error_code", errorCode, "request", r.path));
	}

	/**
	 * The Weibo API paths, for the access token's owner: users/show.json (uid or screen_name),
	 * friendships/friends.json, statuses/upload.json (status, optional pic) and, to read those
	 * back, statuses/user_timeline.json.
	 */
	Reply weibo(Req r, String path) {
		WeiboUser me = null;
		for (WeiboUser w : weibo.values()) {
			if (w.token.equals(r.token())) me = w;
		}
		if (me == null) return weiboError(401, "invalid_access_token", 21332, r);
		WeiboUser w = weiboNamed(r, me);
		switch (path) {
		case "/2/users/show.json":
			// With neither uid nor screen_name this answers for the token's owner, unlike Weibo,
			// where users/show.json needs one of the two.
			return w == null ? weiboError(400, "User does not exists!", 20003, r) : json(weiboUser(w));
		case "/2/friendships/friends.json":
			if (w == null) return weiboError(400, "User does not exists!", 20003, r);
			// Every friend comes back in one answer, with both cursors 0, because count and cursor
			// are ignored, unlike Weibo, which pages this list (50 users a page by default).
			List<Object> friends = new ArrayList<Object>();
			for (Long id : w.friends) friends.add(weiboUser(weibo.get(id)));
			return json(m("users", friends, "next_cursor", 0, "previous_cursor", 0, "total_number", friends.size()));
		case "/2/statuses/upload.json":
		case "/2/statuses/update.json":
			// Text of any length is accepted, unlike Weibo, which refuses a status longer than 140
			// characters. pic is optional on both paths, unlike Weibo, where upload.json requires
			// it.
			if (r.p("status").trim().isEmpty()) return weiboError(400, "content is null!", 20008, r);
			long now = System.currentTimeMillis();
			byte[] pic = r.files.get("pic");
			Map<String, Object> status = m("id", ++lastStatus, "idstr", String.valueOf(lastStatus), "created_at",
					WEIBO_DATE.format(Instant.ofEpochMilli(now)), "text", r.p("status"),
					"original_pic", pic == null ? null : store(r, "/upload/" + (++lastFile), pic));
			me.statuses.add(0, status);
			status.put("user", weiboUser(me));
			return json(status);
		case "/2/statuses/user_timeline.json":
			if (w == null) return weiboError(400, "User does not exists!", 20003, r);
			// All of the user's statuses come back at once, because count and page are ignored,
			// unlike Weibo, which pages the timeline (20 a page by default). Since statuses is
			// transient, the seed fills none, so the list holds only what upload.json or
			// update.json posted after start.
			return json(m("statuses", w.statuses, "total_number", w.statuses.size()));
		default:
			return weiboError(404, "Request Api not found!", 10020, r);
		}
	}

	// ------------------------------------------------------------------ files and images

	/** Keeps an upload at name plus the extension its bytes show, and gives its URL on the host it came to. */
	String store(Req r, String name, byte[] f) {
		String ext = f.length > 3 && (f[0] & 0xff) == 0x89 && f[1] == 'P' ? ".png"
				: f.length > 2 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8 ? ".jpg"
				: f.length > 3 && f[0] == 'G' && f[1] == 'I' && f[2] == 'F' ? ".gif" : ".bin";
		files.put(name + ext, f);
		return "http://" + r.host + name + ext;
	}

	/** An upload as stored, or for any other image path a solid PNG, sized by a _WxH suffix. */
	Reply file(Req r) {
		byte[] f = files.get(r.path);
		if (f != null) {
			String type = r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".jpg") ? "image/jpeg"
					: r.path.endsWith(".gif") ? "image/gif" : "application/octet-stream";
			return new Reply(200, type, f);
		}
		if (r.path.startsWith("/upload/") || r.path.startsWith("/head/")) return text(404, "no such upload");
		Matcher m = IMAGE.matcher(r.path);
		m.matches();
		int w = m.group(1) == null ? 64 : Math.min(1024, Math.max(1, Integer.parseInt(m.group(1))));
		int h = m.group(2) == null ? 64 : Math.min(1024, Math.max(1, Integer.parseInt(m.group(2))));
		int hash = r.path.hashCode();
		int rgb = (0x60 + (hash & 0x7f)) << 16 | (0x60 + (hash >> 8 & 0x7f)) << 8 | (0x60 + (hash >> 16 & 0x7f));
		return new Reply(200, "image/png", png(w, h, rgb));
	}

	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) (rgb >> 16);
					row[2 + 3 * x] = (byte) (rgb >> 8);
					row[3 + 3 * x] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(name);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
