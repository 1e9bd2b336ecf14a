package com.lorvadex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server stand-in's part for guardian mode: /cust/custody/*, /cust/contact/*, /cust/medsReminder/*,
 * /cust/prescription/*. A custody id is the ward's account id; the readings and contacts of a ward are
 * the ward account's own.
 */
public class Custody implements StubServer.Area {
	/** One ward as its guardian sees it. */
	private static class Ward {
		String name, face;
		boolean first;
	}

	private static final String[] REMINDER_TEXT = { "moringTimes", "moringEnable", "noonTimes", "noonEnable",
			"afternoonTimes", "afternoonEnable", "morContent", "noonContent", "afternoonContent" };
	private static final String[] REMINDER_DAYS = { "moringDays", "noonDays", "afternoonDays" };

	private final StubServer server;
	/** Guardian id → ward id → ward. */
	private final Map<String, Map<String, Ward>> custodies = new HashMap<String, Map<String, Ward>>();
	/** Ward id → the reminder and the prescription set by a guardian. */
	private final Map<String, JSONObject> reminders = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> prescriptions = new HashMap<String, JSONObject>();

	Custody(StubServer server) {
		this.server = server;
		server.area(Contacts.class).guards = (guardian, ward) -> custodies.containsKey(guardian) && custodies.get(guardian).containsKey(ward);
	}

	@Override
	public JSONObject handle(String path, StubServer.User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		if (!path.matches("/cust/(custody|contact|medsReminder|prescription)/.*")) {
			return null;
		}
		Map<String, Ward> mine = custodies.containsKey(me.id) ? custodies.get(me.id) : new HashMap<String, Ward>();
		switch (path) {
		case "/cust/custody/findBySn":
		case "/cust/custody/create":
			StubServer.User u = path.endsWith("create") ? server.users.get(p.get("id")) : server.bySn(p.get("sn"));
			if (u == null) {
				return StubServer.fail("010017", "该SN号不存在");
			}
			if (u == me) {
				return StubServer.fail("010022", "不能添加自己为被监护人");
			}
			if (path.endsWith("findBySn")) {
				return StubServer.ok(new JSONObject().put("id", u.id).put("nickName", u.nickName).put("face", u.face)
						.put("sn", u.sn).put("username", u.phone));
			}
			if (mine.containsKey(u.id)) {
				return StubServer.fail("010023", "已是被监护人");
			}
			return StubServer.ok(add(me, u));
		case "/cust/custody/getFirst":
			for (String id : mine.keySet()) {
				if (mine.get(id).first) {
					return StubServer.ok(wardData(id, mine.get(id)));
				}
			}
			return StubServer.ok(JSONObject.NULL);
		case "/cust/custody/viewMy":
			JSONArray all = new JSONArray();
			for (String id : mine.keySet()) {
				all.put(wardData(id, mine.get(id)));
			}
			return StubServer.ok(all);
		}
		String wardId = p.get("custodyId");
		Ward ward = mine.get(wardId);
		if (ward == null) {
			return StubServer.fail("010024", "不是你的被监护人");
		}
		switch (path) {
		case "/cust/custody/setFirst":
			for (Ward w : mine.values()) {
				w.first = w == ward;
			}
			return StubServer.ok(wardData(wardId, ward));
		case "/cust/custody/update":
			if (p.containsKey("name")) {
				ward.name = p.get("name");
			}
			byte[] img = uploads.get("uploadFile");
			String facePath = null;
			if (img != null) {
				ward.face = server.store("face/" + wardId + "_" + server.newId() + ".jpg", img);
				facePath = ward.face.substring(ward.face.indexOf("/cmp/") + 4);
			}
			return StubServer.ok(wardData(wardId, ward).put("face", facePath == null ? JSONObject.NULL : facePath));
		case "/cust/custody/delete":
			mine.remove(wardId);
			return StubServer.ok(new JSONObject());
		case "/cust/contact/view":
			JSONArray contacts = new JSONArray();
			for (JSONObject c : server.area(Contacts.class).of(wardId)) {
				contacts.put(new JSONObject().put("id", c.get("id")).put("name", c.get("name")).put("phone", c.get("phone"))
						.put("face", c.get("face")));
			}
			return StubServer.ok(contacts);
		case "/cust/contact/create":
			byte[] photo = uploads.get("uploadFile");
			String url = photo == null ? "" : server.store("contact/" + server.newId() + ".jpg", photo);
			JSONObject c = server.area(Contacts.class).create(wardId, p.get("name"), p.get("phone"), url);
			return StubServer.ok(new JSONObject().put("id", c.get("id")).put("name", c.get("name")).put("phone", c.get("phone"))
					.put("face", url.isEmpty() ? JSONObject.NULL : url.substring(url.indexOf("/cmp/") + 4)));
		case "/cust/medsReminder/create":
			JSONObject r = new JSONObject().put("id", String.valueOf(server.newId()))
					.put("startDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("on", "true")
					.put("creatorNikeName", me.nickName).put("creatorUserName", me.phone);
			for (String key : REMINDER_TEXT) {
				r.put(key, p.get(key));
			}
			for (String key : REMINDER_DAYS) {
				r.put(key, Integer.parseInt(p.get(key)));
			}
			reminders.put(wardId, r);
			return StubServer.ok(r);
		case "/cust/medsReminder/view":
			return StubServer.ok(orNull(reminders.get(wardId)));
		case "/cust/prescription/create":
			JSONObject cf = new JSONObject().put("id", String.valueOf(server.newId())).put("content", p.get("content"))
					.put("startDate", p.get("startDate")).put("endDate", p.get("endDate"))
					.put("owner", new JSONObject().put("nickName", me.nickName).put("username", me.phone));
			prescriptions.put(wardId, cf);
			return StubServer.ok(cf);
		case "/cust/prescription/viewDoc":
			return StubServer.ok(orNull(prescriptions.get(wardId)));
		default:
			return null;
		}
	}

	/** Makes ward a ward of guardian, as custody/create does; the first one becomes the current ward. */
	public JSONObject add(StubServer.User guardian, StubServer.User ward) throws JSONException {
		synchronized (server) {
			if (!custodies.containsKey(guardian.id)) {
				custodies.put(guardian.id, new LinkedHashMap<String, Ward>());
			}
			Ward w = new Ward();
			w.name = ward.nickName;
			w.face = ward.face;
			w.first = custodies.get(guardian.id).isEmpty();
			custodies.get(guardian.id).put(ward.id, w);
			return wardData(ward.id, w);
		}
	}

	/** The ward as getFirst shows it, or null when guardian does not guard it. */
	public JSONObject ward(String guardianId, String wardId) throws JSONException {
		synchronized (server) {
			Map<String, Ward> mine = custodies.get(guardianId);
			return mine == null || !mine.containsKey(wardId) ? null : wardData(wardId, mine.get(wardId));
		}
	}

	/** The medication reminder and the prescription a guardian set for the ward, or null. */
	public JSONObject reminder(String wardId) {
		synchronized (server) {
			return reminders.get(wardId);
		}
	}

	public JSONObject prescription(String wardId) {
		synchronized (server) {
			return prescriptions.get(wardId);
		}
	}

	private JSONObject wardData(String id, Ward w) throws JSONException {
		StubServer.User u = server.users.get(id);
		return new JSONObject().put("id", id).put("name", w.name).put("phone", u.phone).put("face", w.face)
				.put("sn", u.sn).put("first", String.valueOf(w.first));
	}

	private static Object orNull(JSONObject o) {
		return o == null ? JSONObject.NULL : o;
	}
}
