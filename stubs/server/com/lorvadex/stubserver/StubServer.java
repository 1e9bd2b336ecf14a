package com.lorvadex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's server, which can't be had: a small working replacement on the JDK's own
 * HTTP server, on a loopback port, keeping its state in memory. The start and the tests run it
 * in-process and point RequestUrl.ip at {@link #address()}. Replies use the envelope
 * {errCode, errMsg, data} and the key spellings the app parses.
 */
public class StubServer {

	/** One account. */
	public static class User {
		public String id, phone, pwd, nickName = "", face = "", sn, token;
	}

	/**
	 * The endpoints of one area of the app. {@code me} is the caller found by its token, or null
	 * on the public /pub/ paths. Returns null for a path the area does not serve.
	 */
	public interface Area {
		JSONObject handle(String path, User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException;
	}

	/** The areas that serve the paths the accounts part does not. */
	private final List<Area> areas = new ArrayList<Area>();

	private final HttpServer http;
	private final Random random = new Random();
	private int nextId = 1000;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private StubServer() throws IOException {
		areas.add(new Readings(this));
		areas.add(new Nurse(this));
		areas.add(new Contacts(this));
		areas.add(new Custody(this));
		areas.add(new Info(this));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start() throws IOException {
		return new StubServer();
	}

	public void stop() {
		http.stop(0);
	}

	public String address() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	/** The code the last SMS to this phone carried. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (path.startsWith("/cmp/resources/") && files.containsKey(path)) {
			body = files.get(path);
		} else {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> uploads = new HashMap<String, byte[]>();
			readParams(ex, p, uploads);
			JSONObject reply;
			try {
				reply = dispatch(path.replaceFirst("^/cmp", ""), p, uploads);
			} catch (JSONException e) {
				reply = null;
			}
			if (reply == null) {
				status = 404;
				reply = fail("999999", "no such endpoint");
			}
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject dispatch(String path, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		User me = null;
		if (path.startsWith("/service/") || path.startsWith("/cust/")) {
			me = byToken(p.get("token"));
			if (me == null) {
				return fail("000002", "未登录");
			}
		}
		JSONObject reply = me != null ? service(path, me, p, uploads) : portal(path, p);
		for (int i = 0; reply == null && i < areas.size(); i++) {
			reply = areas.get(i).handle(path, me, p, uploads);
		}
		return reply;
	}

	private JSONObject portal(String path, Map<String, String> p) throws JSONException {
		String phone = p.get("phone");
		switch (path) {
		case "/pub/portal/regCode":
			if (!isPhone(phone)) {
				return fail("010001", "手机号码格式错误");
			}
			if (byPhone(phone) != null) {
				return fail("010002", "该手机号已注册");
			}
			return ok(sendCode(phone));
		case "/pub/portal/resetCode":
			if (byPhone(phone) == null) {
				return fail("010005", "该手机号未注册");
			}
			return ok(sendCode(phone));
		case "/pub/portal/regCodeCheck":
		case "/pub/portal/resetCodeCheck":
			String code = codes.get(phone);
			if (code == null || !code.equals(p.get("code"))) {
				return fail("010003", "验证码错误");
			}
			codes.remove(phone);
			verified.add(phone);
			User known = byPhone(phone);
			return ok(new JSONObject().put("id", known == null ? "" : known.id));
		case "/pub/portal/reg":
			if (!verified.contains(phone) || byPhone(phone) != null) {
				return fail("010004", "注册失败");
			}
			if (!validPwd(p.get("pwd"))) {
				return fail("010006", "密码格式错误");
			}
			verified.remove(phone);
			return ok(new JSONObject().put("id", addUser(phone, p.get("pwd")).id));
		case "/pub/portal/resetPwd":
			User r = users.get(p.get("userId"));
			if (r == null || !validPwd(p.get("pwd")) || (!verified.remove(r.phone) && r.token == null)) {
				return fail("010008", "修改失败");
			}
			r.pwd = p.get("pwd");
			return ok(new JSONObject());
		case "/pub/portal/login":
			User l = byPhone(phone);
			if (l == null || !l.pwd.equals(p.get("pwd"))) {
				return fail("010007", "用户名或密码错误");
			}
			tokenFor(l);
			return ok(new JSONObject().put("id", l.id).put("sn", l.sn).put("nickName", l.nickName)
					.put("face", l.face).put("token", l.token));
		default:
			return null;
		}
	}

	private JSONObject service(String path, User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		switch (path) {
		case "/service/user/op":
			if (p.containsKey("nickName")) {
				me.nickName = p.get("nickName");
			}
			return ok(userData(me));
		case "/service/user/updateFace":
			byte[] img = uploads.get("uploadFile");
			if (img == null) {
				return fail("010009", "没有上传文件");
			}
			me.face = store("face/" + me.id + "_" + (nextId++) + ".jpg", img);
			return ok(userData(me));
		case "/service/user/loginout":
			me.token = null;
			return ok(new JSONObject());
		default:
			return null;
		}
	}

	/** A new account, as registration makes it; used by the areas' tests to set up state. */
	public synchronized User addUser(String phone, String pwd) {
		User u = new User();
		u.id = String.valueOf(nextId++);
		u.phone = phone;
		u.pwd = pwd;
		u.sn = "SN" + (10000000 + random.nextInt(90000000));
		users.put(u.id, u);
		return u;
	}

	/** Logs the account in as the login endpoint does and returns its token. */
	public synchronized String tokenFor(User u) {
		u.token = UUID.randomUUID().toString();
		return u.token;
	}

	public synchronized User bySn(String sn) {
		for (User u : users.values()) {
			if (u.sn.equals(sn)) {
				return u;
			}
		}
		return null;
	}

	public synchronized int newId() {
		return nextId++;
	}

	/** The registered area of this type, for areas and tests that work with another area's state. */
	public <T extends Area> T area(Class<T> type) {
		for (Area a : areas) {
			if (type.isInstance(a)) {
				return type.cast(a);
			}
		}
		return null;
	}

	private JSONObject userData(User u) throws JSONException {
		return new JSONObject().put("nickName", u.nickName).put("face", u.face);
	}

	/** Keeps an uploaded file and returns its absolute URL. */
	public synchronized String store(String name, byte[] content) {
		files.put("/cmp/resources/" + name, content);
		return "http://" + address() + "/cmp/resources/" + name;
	}

	private JSONObject sendCode(String phone) throws JSONException {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return new JSONObject();
	}

	public synchronized User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byToken(String token) {
		for (User u : users.values()) {
			if (token != null && token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private static boolean validPwd(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 20;
	}

	public static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("errCode", "0000").put("errMsg", "").put("data", data);
	}

	public static JSONObject fail(String code, String msg) {
		try {
			return new JSONObject().put("errCode", code).put("errMsg", msg).put("data", JSONObject.NULL);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the query, a form body or a multipart body into text params and uploaded files. */
	private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> uploads) throws IOException {
		parseForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			for (byte[] part : split(body, boundary.getBytes(StandardCharsets.ISO_8859_1))) {
				int headEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
				if (headEnd < 0) {
					continue;
				}
				String head = new String(part, 0, headEnd, StandardCharsets.UTF_8);
				int end = part.length - (part.length >= 2 && part[part.length - 2] == '\r' ? 2 : 0);
				byte[] value = java.util.Arrays.copyOfRange(part, headEnd + 4, Math.max(headEnd + 4, end));
				String name = attr(head, "name");
				if (name == null) {
					continue;
				}
				if (attr(head, "filename") != null) {
					uploads.put(name, value);
					uploads.put(name + "/" + attr(head, "filename"), value); // several parts may share a name (batUploadFace)
				} else {
					p.put(name, new String(value, StandardCharsets.UTF_8));
				}
			}
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(key + "=\"");
		return i < 0 ? null : head.substring(i + key.length() + 2, head.indexOf('"', i + key.length() + 2));
	}

	private static List<byte[]> split(byte[] body, byte[] boundary) {
		List<byte[]> parts = new ArrayList<byte[]>();
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0) {
				break;
			}
			parts.add(java.util.Arrays.copyOfRange(body, start, next));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void parseForm(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
