// Stand-in for the app's backend, written from the app's calls and from the code that parses their
// answers: one small HTTP(S) server answering every path the app calls under any of its host names
// (/port/..., /index/getbanner, the WebView pages, images, the video SDK's /sdk/...). Each answer is
// computed from backend-data.json and the server's own state. JDK + gson only: it is loaded outside
// Robolectric's sandbox.
package com.example.doxue.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS with the PKCS12 key store named by
 * -Dbackend.tls.keystore, password "changeit"), whatever the Host header. Tests drive its state only
 * through the static methods below, which go the same way as the app's requests.
 */
public class BackendServer {

	/** A raw answer (status, content type, body). Handlers answer this or JSON (status 200). */
	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Object LOCK = new Object();
	/** path -> handler of the request's parameters (query and form). */
	private static final Map<String, Function<Map<String, String>, Object>> HANDLERS = new HashMap<>();

	private static JsonObject data;
	private static HttpServer http, https;
	private static byte[] png;

	// The server's state; reset() puts it back to the data file's.
	private static Map<String, JsonObject> users;			// uid -> user (with password)
	private static Map<String, String[]> tokens;			// token -> {uid, device_code}
	private static Map<String, String> codes;				// "reg:"/"pwd:" + phone -> SMS code
	private static Map<String, String> lastCodes;			// phone -> last SMS code made
	private static Map<String, JsonObject> orders;			// rechargeid -> order
	private static Map<String, Map<String, Long>> bought;	// uid -> course id -> time bought (s)
	private static List<JsonObject> feedback;
	private static List<String> phones;						// phone numbers reported by preuser/add
	private static Set<String> broken;						// paths answered with an error page (breakPath)
	private static Map<String, String> failing;				// path -> msg of its next answer's failure (test hook)
	private static int nextUid, nextOrder;

	static {
		HANDLERS.put("/port/passport/login", BackendServer::login);
		HANDLERS.put("/port/passport/logout", BackendServer::logout);
		HANDLERS.put("/port/passport/get_reg_verify", params -> smsCode("reg", params.get("phone")));
		HANDLERS.put("/port/passport/reg", BackendServer::register);
		HANDLERS.put("/port/passport/get_findpwd_verify", params -> smsCode("pwd", params.get("phone")));
		HANDLERS.put("/port/passport/get_findpwd_pwdreset", BackendServer::resetPassword);
		HANDLERS.put("/port/ucenter/set_info", BackendServer::setInfo);
		HANDLERS.put("/port/ucenter/get_user_info", BackendServer::userInfo);
		HANDLERS.put("/port/ucenter/get_myvideo_list", BackendServer::boughtList);
		HANDLERS.put("/port/ucenter/get_myvideo_list_all", BackendServer::boughtList);
		HANDLERS.put("/port/video/get_video_list", BackendServer::courseList);
		HANDLERS.put("/port/video/get_album_list", BackendServer::albumList);
		HANDLERS.put("/port/video/get_album_info", BackendServer::albumInfo);
		HANDLERS.put("/port/video/get_video_view", BackendServer::courseDetail);
		HANDLERS.put("/port/video/get_video_view_all", BackendServer::courseDetail);
		HANDLERS.put("/port/video/get_video_watch", BackendServer::watch);
		HANDLERS.put("/port/video/createOrder", BackendServer::createOrder);
		HANDLERS.put("/port/video/set_pay_result", BackendServer::payResult);
		HANDLERS.put("/port/comment/do_feedback_add", BackendServer::addFeedback);
		HANDLERS.put("/port/comment/get_new_version", params -> ok("ok", data.get("version")));
		HANDLERS.put("/port/preuser/add", BackendServer::reportPhone);
		HANDLERS.put("/index/getbanner", params -> data.get("banners"));
		HANDLERS.put("/course/get_video_view", BackendServer::coursePage);
		HANDLERS.put("/sdk/definitions", BackendServer::definitions);
		HANDLERS.put("/sdk/video", BackendServer::video);
	}

	// ---------------------------------------------------------------- API for the tests and the launcher

	/** Starts the server (once); listens on 80, and on 443 when -Dbackend.tls.keystore is set. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		reset();
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			String keystore = System.getProperty("backend.tls.keystore");
			if (keystore != null) {
				char[] password = "changeit".toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(keystore)) {
					ks.load(in, password);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, password);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				tlsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https = tlsServer;
			}
		} catch (IOException | java.security.GeneralSecurityException e) {
			throw new IllegalStateException("backend stand-in cannot start", e);
		}
		for (HttpServer s : new HttpServer[] { http, https }) {
			if (s != null) {
				s.createContext("/", BackendServer::serve);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread thread = new Thread(r, "backend-stand-in");
					thread.setDaemon(true);
					return thread;
				}));
				s.start();
			}
		}
	}

	/** Clears users, tokens, codes, orders, feedback and bought courses back to the data file's. */
	public static synchronized void reset() {
		synchronized (LOCK) {
			if (data == null) {
				try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
					data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			users = new LinkedHashMap<>();
			tokens = new HashMap<>();
			codes = new HashMap<>();
			lastCodes = new HashMap<>();
			orders = new LinkedHashMap<>();
			bought = new HashMap<>();
			feedback = new ArrayList<>();
			phones = new ArrayList<>();
			broken = new LinkedHashSet<>();
			failing = new HashMap<>();
			nextUid = 1001;
			nextOrder = 1;
			long now = System.currentTimeMillis() / 1000;
			for (JsonElement e : data.getAsJsonArray("users")) {
				JsonObject user = e.getAsJsonObject().deepCopy();
				String uid = str(user, "uid");
				for (JsonElement b : (JsonArray) user.remove("bought")) {
					JsonObject buy = b.getAsJsonObject();
					boughtBy(uid).put(str(buy, "vid"), now - buy.get("days_ago").getAsLong() * 86400);
				}
				users.put(uid, user);
				nextUid = Math.max(nextUid, Integer.parseInt(uid) + 1);
			}
		}
	}

	/** Test hook: until reset, that path is answered with a non-JSON error page, as a failing gateway does. */
	public static void breakPath(String path) {
		synchronized (LOCK) {
			broken.add(path);
		}
	}

	/** The last SMS code made for that phone (registration or password reset), or null. */
	public static String lastCode(String phone) {
		synchronized (LOCK) {
			return lastCodes.get(phone);
		}
	}

	/** Registers a user as the app does (get_reg_verify, then reg with its code); answers the uid. */
	public static String registerUser(String phone, String password) {
		synchronized (LOCK) {
			check(smsCode("reg", phone));
			return str(check(register(params("phone", phone, "password", password, "verify", codes.get("reg:" + phone)))).getAsJsonObject("data"), "uid");
		}
	}

	/** Signs in as the app does (login); answers the token (the uid is in the user's data). */
	public static String login(String loginname, String password) {
		synchronized (LOCK) {
			return str(check(login(params("loginname", loginname, "password", password, "device_code", ""))).getAsJsonObject("data"), "token");
		}
	}

	/** Buys a course or an album for the user as a paid order does (createOrder, then set_pay_result); answers the order id. */
	public static String buy(String uid, String vid) {
		synchronized (LOCK) {
			JsonObject one = new JsonObject();
			one.addProperty("0", vid);
			JsonObject vids = new JsonObject();
			vids.add("0", one);
			String rechargeid = str(check(createOrder(params("vids", vids.toString(), "uid", uid, "pay_type", "android"))).getAsJsonObject("data"), "rechargeid");
			check(payResult(params("rechargeid", rechargeid, "result", PayService.PAID)));
			return rechargeid;
		}
	}

	/** The ids of the user's orders, oldest first. */
	public static List<String> orders(String uid) {
		synchronized (LOCK) {
			List<String> ids = new ArrayList<>();
			for (JsonObject o : orders.values()) {
				if (str(o, "uid").equals(uid)) {
					ids.add(str(o, "rechargeid"));
				}
			}
			return ids;
		}
	}

	/** Whether the order was paid (set_pay_result); null when there is no such order. */
	public static Boolean orderPaid(String rechargeid) {
		synchronized (LOCK) {
			JsonObject order = orders.get(rechargeid);
			return order == null ? null : order.get("paid").getAsBoolean();
		}
	}

	/** The texts of the feedback received, oldest first. */
	public static List<String> feedback() {
		synchronized (LOCK) {
			List<String> texts = new ArrayList<>();
			for (JsonObject f : feedback) {
				texts.add(str(f, "txt"));
			}
			return texts;
		}
	}

	/** The phone numbers reported by preuser/add, oldest first. */
	public static List<String> reportedPhones() {
		synchronized (LOCK) {
			return new ArrayList<>(phones);
		}
	}

	/** Test hook: the next request to that path is answered with a failure (flag "0") and this msg. */
	public static void failNext(String path, String msg) {
		synchronized (LOCK) {
			failing.put(path, msg);
		}
	}

	/** Starts the server and keeps running (README). */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend stand-in on 127.0.0.1:80" + (https != null ? " and :443" : ""));
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- serving

	private static void serve(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || !type.startsWith("multipart/"))) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			Reply reply;
			synchronized (LOCK) {
				reply = route(ex.getRequestURI().getPath(), params);
			}
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			ex.getResponseBody().write(reply.body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Reply route(String path, Map<String, String> params) {
		if (broken.contains(path)) {
			return html(502, "502", "Bad Gateway");
		}
		if (failing.containsKey(path)) {
			return json(200, fail(failing.remove(path)));
		}
		Function<Map<String, String>, Object> handler = HANDLERS.get(path);
		if (handler != null) {
			Object answer = handler.apply(params);
			return answer instanceof Reply ? (Reply) answer : json(200, (JsonElement) answer);
		}
		JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(path);
		if (page != null) {
			return html(200, str(page, "title"), str(page, "body"));
		}
		if (path.equals(URI.create(str(data.getAsJsonObject("version"), "address")).getPath())) {
			return new Reply(200, "application/vnd.android.package-archive", bytes(path, 16 * 1024));
		}
		String lower = path.toLowerCase();
		if (lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".gif")) {
			return new Reply(200, "image/png", placeholderPng());
		}
		return path.startsWith("/port/") ? json(404, fail("接口不存在")) : html(404, "404", "页面不存在：" + path);
	}

	// ---------------------------------------------------------------- passport and user centre

	/** loginname (phone or user name), password, device_code -> data {user, token}. */
	private static JsonObject login(Map<String, String> params) {
		JsonObject user = userBy("phone", params.get("loginname"));
		if (user == null) {
			user = userBy("uname", params.get("loginname"));
		}
		if (user == null || !str(user, "password").equals(params.get("password"))) {
			return fail("用户名或密码错误");
		}
		byte[] tokenBytes = new byte[16];
		RANDOM.nextBytes(tokenBytes);
		StringBuilder token = new StringBuilder();
		for (byte b : tokenBytes) {
			token.append(String.format("%02x", b));
		}
		tokens.put(token.toString(), new String[] { str(user, "uid"), params.getOrDefault("device_code", "") });
		JsonObject payload = new JsonObject();
		payload.add("user", publicUser(user));
		payload.addProperty("token", token.toString());
		return ok("登录成功", payload);
	}

	/** device_code: ends the sessions signed in from that device. */
	private static JsonObject logout(Map<String, String> params) {
		String device = params.getOrDefault("device_code", "");
		tokens.values().removeIf(s -> s[1].equals(device));
		return ok("退出成功", null);
	}

	/** phone: makes and "sends" (prints) a code, for registration ("reg": phone new) or password reset ("pwd": phone known). */
	private static JsonObject smsCode(String kind, String phone) {
		if (phone == null || !phone.matches("1[3-9][0-9]{9}")) {
			return fail("手机号格式不正确");
		}
		boolean known = userBy("phone", phone) != null;
		if (kind.equals("reg") && known) {
			return fail("该手机号已注册");
		}
		if (kind.equals("pwd") && !known) {
			return fail("该手机号未注册");
		}
		String code = String.format("%04d", RANDOM.nextInt(10000));
		codes.put(kind + ":" + phone, code);
		lastCodes.put(phone, code);
		System.out.println("[SMS stand-in] to " + phone + ": code " + code + " (" + kind + ")");
		return ok("验证码已发送", null);
	}

	/** phone, password, verify (the get_reg_verify code) -> data {uid}. */
	private static JsonObject register(Map<String, String> params) {
		String phone = params.getOrDefault("phone", "");
		if (userBy("phone", phone) != null) {
			return fail("该手机号已注册");
		}
		JsonObject bad = checkCode("reg", phone, params.get("verify"), params.get("password"));
		if (bad != null) {
			return bad;
		}
		JsonObject user = new JsonObject();
		String uid = String.valueOf(nextUid++);
		user.addProperty("uid", uid);
		user.addProperty("phone", phone);
		user.addProperty("password", params.get("password"));
		user.addProperty("uname", phone);
		user.addProperty("email", "");
		user.addProperty("location", "");
		user.addProperty("signature", "");
		user.addProperty("headimg", "");
		user.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
		users.put(uid, user);
		JsonObject payload = new JsonObject();
		payload.addProperty("uid", uid);
		return ok("注册成功", payload);
	}

	/** phone, password, verify (the get_findpwd_verify code). */
	private static JsonObject resetPassword(Map<String, String> params) {
		JsonObject user = userBy("phone", params.get("phone"));
		if (user == null) {
			return fail("该手机号未注册");
		}
		JsonObject bad = checkCode("pwd", params.get("phone"), params.get("verify"), params.get("password"));
		if (bad != null) {
			return bad;
		}
		user.addProperty("password", params.get("password"));
		return ok("密码重置成功", null);
	}

	/** A failure answer when the code or the new password is wrong; the code is used up otherwise. */
	private static JsonObject checkCode(String kind, String phone, String verify, String password) {
		String code = codes.get(kind + ":" + phone);
		if (code == null || !code.equals(verify)) {
			return fail("验证码错误");
		}
		if (password == null || password.length() < 6) {
			return fail("密码至少6位");
		}
		codes.remove(kind + ":" + phone);
		return null;
	}

	/** uid, token and any of uname, email, phone, password, headimg, signature, location. Its flag is "0" on success. */
	private static JsonObject setInfo(Map<String, String> params) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", "1");
		if (!signedIn(params)) {
			answer.addProperty("msg", "登录已失效，请重新登录");
			return answer;
		}
		JsonObject user = users.get(params.get("uid"));
		Map<String, String> changes = new LinkedHashMap<>();
		for (String field : new String[] { "uname", "email", "phone", "password", "headimg", "signature", "location" }) {
			String value = params.get(field);
			if (value != null && !value.isEmpty()) {
				changes.put(field, value);
			}
		}
		String phone = changes.get("phone");
		String email = changes.get("email");
		String password = changes.get("password");
		String problem = changes.isEmpty() ? "没有要修改的内容"
				: phone != null && !phone.matches("1[3-9][0-9]{9}") ? "手机号格式不正确"
				: phone != null && userBy("phone", phone) != null && userBy("phone", phone) != user ? "该手机号已被使用"
				: email != null && !email.matches("[^@\\s]+@[^@\\s]+") ? "邮箱格式不正确"
				: password != null && password.length() < 6 ? "密码至少6位" : null;
		if (problem != null) {
			answer.addProperty("msg", problem);
			return answer;
		}
		for (Map.Entry<String, String> c : changes.entrySet()) {
			user.addProperty(c.getKey(), c.getValue());
		}
		answer.addProperty("flag", "0");
		answer.addProperty("msg", "修改成功");
		return answer;
	}

	/** uid, token -> data: the user. */
	private static JsonObject userInfo(Map<String, String> params) {
		return signedIn(params) ? ok("ok", publicUser(users.get(params.get("uid")))) : fail("登录已失效，请重新登录");
	}

	/** uid, token, page, pagesize -> data: the user's bought courses, with expire_type and my_expire_time (s). */
	private static JsonObject boughtList(Map<String, String> params) {
		if (!signedIn(params)) {
			JsonObject answer = fail("登录已失效，请重新登录");
			answer.add("data", new JsonArray());
			return answer;
		}
		List<JsonObject> rows = new ArrayList<>();
		for (Map.Entry<String, Long> b : boughtBy(params.get("uid")).entrySet()) {
			JsonObject course = course(b.getKey());
			JsonObject row = courseRow(course);
			List<JsonObject> sections = sections(course);
			row.addProperty("video_id", sections.isEmpty() ? "" : str(sections.get(0), "video_id"));
			String type = str(course, "expire_type");
			long end = type.equals("1") ? Long.parseLong(str(course, "expire_time"))
					: type.equals("2") ? b.getValue() + Long.parseLong(str(course, "expire_time")) * 86400 : 0;
			row.addProperty("my_expire_time", String.valueOf(end));
			rows.add(row);
		}
		return ok("ok", array(page(rows, params.get("page"), params.get("pagesize"), 10)));
	}

	/** txt (needed), uid, email, phone. */
	private static JsonObject addFeedback(Map<String, String> params) {
		if (params.getOrDefault("txt", "").trim().isEmpty()) {
			return fail("反馈内容不能为空");
		}
		JsonObject entry = new JsonObject();
		for (String k : new String[] { "uid", "email", "phone", "txt" }) {
			entry.addProperty(k, params.getOrDefault(k, ""));
		}
		feedback.add(entry);
		return ok("提交成功，感谢您的反馈", null);
	}

	/** phone: the phone's number, reported on first start. */
	private static JsonObject reportPhone(Map<String, String> params) {
		String phone = params.getOrDefault("phone", "");
		if (phone.isEmpty()) {
			return fail("手机号为空");
		}
		phones.add(phone);
		return ok("ok", null);
	}

	// ---------------------------------------------------------------- courses and albums

	/** vcattype (absent or 0: all), PB_page or page, pagesize (10) -> list of course rows. */
	private static JsonObject courseList(Map<String, String> params) {
		String type = params.getOrDefault("vcattype", "0");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("courses")) {
			JsonObject course = e.getAsJsonObject();
			if (type.isEmpty() || type.equals("0") || str(course, "vcattype").equals(type)) {
				rows.add(courseRow(course));
			}
		}
		return listAnswer(rows, params.containsKey("PB_page") ? params.get("PB_page") : params.get("page"), params.get("pagesize"));
	}

	/** page, pagesize (10) -> list of album rows. */
	private static JsonObject albumList(Map<String, String> params) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("albums")) {
			rows.add(albumRow(e.getAsJsonObject()));
		}
		return listAnswer(rows, params.get("page"), params.get("pagesize"));
	}

	/** aid, page, pagesize (10) -> data {album, videos: its course rows}. */
	private static JsonObject albumInfo(Map<String, String> params) {
		JsonObject album = album(params.get("aid"));
		if (album == null) {
			return fail("专辑不存在");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement vid : album.getAsJsonArray("vids")) {
			rows.add(courseRow(course(vid.getAsString())));
		}
		JsonObject payload = new JsonObject();
		payload.add("album", albumRow(album));
		payload.add("videos", array(page(rows, params.get("page"), params.get("pagesize"), 10)));
		return ok("ok", payload);
	}

	/** vid, uid, token (checked when sent) -> data {video: course and teacher, dir: chapters with their sections}. */
	private static JsonObject courseDetail(Map<String, String> params) {
		JsonObject course = course(params.get("vid"));
		if (course == null) {
			return fail("课程不存在");
		}
		if (params.containsKey("token") && !signedIn(params)) {
			return fail("登录已失效，请重新登录");
		}
		JsonObject video = courseRow(course);
		video.addProperty("video_txt", str(course, "video_txt"));
		video.addProperty("video_intro", str(course, "video_intro"));
		video.add("teacher", data.getAsJsonObject("teachers").get(str(course, "teacher")));
		JsonArray dir = new JsonArray();
		int i = 0;
		for (JsonElement e : course.getAsJsonArray("dir")) {
			JsonObject chapter = new JsonObject();
			chapter.addProperty("video_title", str(e.getAsJsonObject(), "video_title"));
			chapter.addProperty("order", String.valueOf(++i));
			JsonArray jielist = new JsonArray();
			int j = 0;
			for (JsonElement s : e.getAsJsonObject().getAsJsonArray("jielist")) {
				JsonObject section = s.getAsJsonObject().deepCopy();
				if (!section.has("allow_download")) {
					section.addProperty("allow_download", "1");
				}
				section.addProperty("isStudy", "0");
				section.addProperty("order", String.valueOf(++j));
				jielist.add(section);
			}
			chapter.add("jielist", jielist);
			dir.add(chapter);
		}
		JsonObject payload = new JsonObject();
		payload.add("video", video);
		payload.add("dir", dir);
		return ok("ok", payload);
	}

	/** vid, type: the course's page for the WebViews (written courses are read there). */
	private static Reply coursePage(Map<String, String> params) {
		JsonObject course = course(params.get("vid"));
		if (course == null) {
			return html(404, "404", "课程不存在");
		}
		return html(200, str(course, "video_title"), str(course, "video_intro") + "\n主讲："
				+ str(data.getAsJsonObject("teachers").getAsJsonObject(str(course, "teacher")), "name") + "\n价格：￥" + str(course, "t_price"));
	}

	// ---------------------------------------------------------------- orders

	/** vids ({"0":{"0":course or album id,...}}), uid, pay_type -> data {rechargeid, price}; the order is stored unpaid. */
	private static JsonObject createOrder(Map<String, String> params) {
		JsonObject answer = null;
		String uid = params.getOrDefault("uid", "");
		Set<String> courses = new LinkedHashSet<>();
		BigDecimal price = BigDecimal.ZERO;
		List<String> ids = new ArrayList<>();
		try {
			leaves(JsonParser.parseString(params.getOrDefault("vids", "")), ids);
		} catch (RuntimeException e) {
			ids.clear();
		}
		if (!users.containsKey(uid)) {
			answer = fail("请先登录");
		} else if (ids.isEmpty()) {
			answer = fail("请选择要购买的课程");
		}
		for (Iterator<String> it = ids.iterator(); answer == null && it.hasNext();) {
			String id = it.next();
			JsonObject course = course(id), album = album(id);
			if (course != null) {
				courses.add(id);
				price = price.add(new BigDecimal(str(course, "t_price")));
			} else if (album != null) {
				for (JsonElement vid : album.getAsJsonArray("vids")) {
					courses.add(vid.getAsString());
				}
				price = price.add(new BigDecimal(str(album, "price")));
			} else {
				answer = fail("课程不存在：" + id);
			}
		}
		if (answer != null) {
			JsonObject payload = new JsonObject();
			payload.addProperty("rechargeid", "");
			payload.addProperty("price", "");
			answer.add("data", payload);
			return answer;
		}
		JsonObject order = new JsonObject();
		order.addProperty("rechargeid", String.format("DX%06d", nextOrder++));
		order.addProperty("uid", uid);
		order.addProperty("price", price.toPlainString());
		order.addProperty("pay_type", params.getOrDefault("pay_type", ""));
		order.add("vids", GSON.toJsonTree(courses));
		order.addProperty("paid", false);
		orders.put(str(order, "rechargeid"), order);
		JsonObject payload = new JsonObject();
		payload.addProperty("rechargeid", str(order, "rechargeid"));
		payload.addProperty("price", str(order, "price"));
		return ok("订单已生成", payload);
	}

	/** rechargeid, result (the payment's status; "paid" pays): the order's courses become the user's. */
	private static JsonObject payResult(Map<String, String> params) {
		JsonObject order = orders.get(params.getOrDefault("rechargeid", ""));
		if (order == null) {
			return fail("订单不存在");
		}
		if (!PayService.PAID.equals(params.get("result"))) {
			return fail("订单未支付");
		}
		if (!order.get("paid").getAsBoolean()) {
			order.addProperty("paid", true);
			long now = System.currentTimeMillis() / 1000;
			for (JsonElement vid : order.getAsJsonArray("vids")) {
				boughtBy(str(order, "uid")).put(vid.getAsString(), now);
			}
		}
		return ok("支付成功", null);
	}

	// ---------------------------------------------------------------- videos (play address and the video SDK)

	/** videoid, definition (absent or unknown: the first) -> data {playurl}. */
	private static JsonObject watch(Map<String, String> params) {
		String vid = params.getOrDefault("videoid", "");
		if (!videoExists(vid)) {
			return fail("视频不存在");
		}
		String definition = data.getAsJsonArray("definitions").get(0).getAsJsonObject().get("definition").getAsString();
		for (JsonElement d : data.getAsJsonArray("definitions")) {
			if (d.getAsJsonObject().get("definition").getAsString().equals(params.get("definition"))) {
				definition = params.get("definition");
			}
		}
		JsonObject payload = new JsonObject();
		payload.addProperty("playurl", str(data, "host") + "/sdk/video?videoid=" + vid + "&definition=" + definition);
		return ok("ok", payload);
	}

	/** videoid, userid -> {definitions: [{definition, name}]}; unknown video 404 {error}. */
	private static Object definitions(Map<String, String> params) {
		JsonObject answer = new JsonObject();
		if (!videoExists(params.getOrDefault("videoid", ""))) {
			answer.addProperty("error", "INVALID_REQUEST");
			return json(404, answer);
		}
		answer.add("definitions", data.get("definitions"));
		return answer;
	}

	/** videoid, definition -> the video's bytes (made from the video id, larger for the higher definition). */
	private static Reply video(Map<String, String> params) {
		String vid = params.getOrDefault("videoid", "");
		int definition = 0;
		for (JsonElement d : data.getAsJsonArray("definitions")) {
			if (d.getAsJsonObject().get("definition").getAsString().equals(params.get("definition"))) {
				definition = d.getAsJsonObject().get("definition").getAsInt();
			}
		}
		if (!videoExists(vid) || definition == 0) {
			return new Reply(404, "text/plain", "no such video".getBytes(StandardCharsets.US_ASCII));
		}
		return new Reply(200, "video/mp4", bytes(vid + "@" + definition, 16 * 1024 * definition / 10));
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject course(String id) {
		for (JsonElement e : data.getAsJsonArray("courses")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject album(String id) {
		for (JsonElement e : data.getAsJsonArray("albums")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static List<JsonObject> sections(JsonObject course) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement chapter : course.getAsJsonArray("dir")) {
			for (JsonElement s : chapter.getAsJsonObject().getAsJsonArray("jielist")) {
				all.add(s.getAsJsonObject());
			}
		}
		return all;
	}

	private static boolean videoExists(String vid) {
		for (JsonElement c : data.getAsJsonArray("courses")) {
			for (JsonObject s : sections(c.getAsJsonObject())) {
				if (str(s, "video_id").equals(vid)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A course as the lists show it. */
	private static JsonObject courseRow(JsonObject course) {
		JsonObject row = new JsonObject();
		for (String k : new String[] { "id", "vcattype", "video_title", "t_price", "v_price", "duration_hours", "expire_type", "expire_time" }) {
			row.addProperty(k, str(course, k));
		}
		String hours = str(course, "duration_hours");
		row.addProperty("duration", hours.isEmpty() ? "" : hours + "小时");
		row.addProperty("jieNum", String.valueOf(sections(course).size()));
		row.addProperty("imgurl", str(data, "host") + "/uploads/course/" + str(course, "id") + ".jpg");
		row.addProperty("teacher_name", str(data.getAsJsonObject("teachers").getAsJsonObject(str(course, "teacher")), "name"));
		return row;
	}

	private static JsonObject albumRow(JsonObject album) {
		JsonObject row = album.deepCopy();
		row.remove("vids");
		return row;
	}

	private static JsonObject listAnswer(List<JsonObject> rows, String page, String pagesize) {
		JsonObject answer = ok("ok", null);
		answer.add("list", array(page(rows, page, pagesize, 10)));
		return answer;
	}

	private static <T> List<T> page(List<T> all, String page, String pagesize, int defaultSize) {
		int size = number(pagesize, defaultSize);
		int from = (number(page, 1) - 1) * size;
		return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static int number(String text, int otherwise) {
		try {
			int value = Integer.parseInt(text.trim());
			return value > 0 ? value : otherwise;
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray jsonArray = new JsonArray();
		for (JsonObject row : rows) {
			jsonArray.add(row);
		}
		return jsonArray;
	}

	private static void leaves(JsonElement element, List<String> out) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : element.getAsJsonObject().entrySet()) {
				leaves(m.getValue(), out);
			}
		} else if (element.isJsonArray()) {
			for (JsonElement x : element.getAsJsonArray()) {
				leaves(x, out);
			}
		} else if (element.isJsonPrimitive()) {
			out.add(element.getAsString());
		}
	}

	private static JsonObject userBy(String field, String value) {
		for (JsonObject u : users.values()) {
			if (str(u, field).equals(value)) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject publicUser(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	/** Whether the request's token is a session of its uid. */
	private static boolean signedIn(Map<String, String> params) {
		String[] session = tokens.get(params.getOrDefault("token", ""));
		return session != null && session[0].equals(params.get("uid"));
	}

	private static Map<String, Long> boughtBy(String uid) {
		return bought.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	private static String str(JsonObject object, String key) {
		JsonElement value = object == null ? null : object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static JsonObject ok(String msg, JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", "1");
		answer.addProperty("msg", msg);
		if (data != null) {
			answer.add("data", data);
		}
		return answer;
	}

	private static JsonObject fail(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", "0");
		answer.addProperty("msg", msg);
		return answer;
	}

	/** For the test API: the answer when its flag is "1", else an exception with its msg. */
	private static JsonObject check(JsonObject answer) {
		if (!str(answer, "flag").equals("1")) {
			throw new IllegalStateException(str(answer, "msg"));
		}
		return answer;
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** JSON with every non-ASCII character escaped, so any client charset reads it right. */
	private static Reply json(int status, JsonElement element) {
		StringBuilder escaped = new StringBuilder();
		for (char ch : GSON.toJson(element).toCharArray()) {
			escaped.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		}
		return new Reply(status, "application/json; charset=utf-8", escaped.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private static Reply html(int status, String title, String body) {
		String escapedTitle = escape(title);
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escapedTitle + "</title></head><body><h1>" + escapedTitle
				+ "</h1><p>" + escape(body).replace("\n", "</p><p>") + "</p></body></html>";
		return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** size to size + 4 KB of bytes, always the same for the same seed. */
	private static byte[] bytes(String seed, int size) {
		Random random = new Random(seed.hashCode());
		byte[] result = new byte[size + random.nextInt(4096)];
		random.nextBytes(result);
		return result;
	}

	/** A plain light grey 64x64 PNG, made here byte by byte. */
	private static byte[] placeholderPng() {
		if (png == null) {
			int width = 64, height = 64;
			byte[] rows = new byte[height * (1 + 3 * width)];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i % (1 + 3 * width) == 0 ? 0 : (byte) 0xDD;	// filter byte 0, then RGB
			}
			Deflater deflater = new Deflater();
			deflater.setInput(rows);
			deflater.finish();
			byte[] buf = new byte[rows.length];
			byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			pngChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			pngChunk(out, "IDAT", idat);
			pngChunk(out, "IEND", new byte[0]);
			png = out.toByteArray();
		}
		return png;
	}

	private static void pngChunk(ByteArrayOutputStream out, String type, byte[] body) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
		out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
