package com.lorvadex.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The server stand-in's part for the prescription and the medication reminders: /service/prescription/*, /service/medsReminder/*. */
public class Nurse implements StubServer.Area {
	private static final String[] SLOTS = {"moring", "noon", "afternoon"};
	private static final String[] CONTENTS = {"morContent", "noonContent", "afternoonContent"};

	private final StubServer server;
	/** Per user id: the user's own prescription and reminder. */
	private final Map<String, JSONObject> prescriptions = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> reminders = new HashMap<String, JSONObject>();

	Nurse(StubServer server) {
		this.server = server;
	}

	/** The user's own prescription as stored, or null. */
	public JSONObject prescription(String userId) {
		synchronized (server) {
			return prescriptions.get(userId);
		}
	}

	/** The user's own reminder as stored, or null. */
	public JSONObject reminder(String userId) {
		synchronized (server) {
			return reminders.get(userId);
		}
	}

	@Override
	public JSONObject handle(String path, StubServer.User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		switch (path) {
		case "/service/prescription/viewMy":
			return orNull(prescriptions.get(me.id));
		case "/service/prescription/viewDoc":
			// What a guardian set for this user, as the Custody area keeps it.
			return orNull(server.area(Custody.class).prescription(me.id));
		case "/service/prescription/create":
			JSONObject cf = new JSONObject().put("id", String.valueOf(server.newId()));
			prescriptions.put(me.id, cf);
			return StubServer.ok(fill(cf, p));
		case "/service/prescription/update":
			JSONObject old = prescriptions.get(me.id);
			if (old == null || !old.getString("id").equals(p.get("prescriptionId"))) {
				return StubServer.fail("030001", "没有该处方");
			}
			return StubServer.ok(fill(old, p));
		case "/service/medsReminder/viewMy":
			return orNull(reminders.get(me.id));
		case "/service/medsReminder/viewDoc":
			return orNull(server.area(Custody.class).reminder(me.id));
		case "/service/medsReminder/create":
		case "/service/medsReminder/update":
			// A create carrying an id updates that reminder (the app always posts to create).
			JSONObject tx = reminders.get(me.id);
			if (p.containsKey("id") || path.endsWith("update")) {
				if (tx == null || !tx.getString("id").equals(p.get("id"))) {
					return StubServer.fail("030002", "没有该提醒");
				}
			} else {
				tx = new JSONObject().put("id", String.valueOf(server.newId())).put("on", "true");
				reminders.put(me.id, tx);
			}
			for (int i = 0; i < SLOTS.length; i++) {
				tx.put(SLOTS[i] + "Times", p.get(SLOTS[i] + "Times"));
				tx.put(SLOTS[i] + "Days", Integer.parseInt(p.get(SLOTS[i] + "Days")));
				tx.put(SLOTS[i] + "Enable", p.get(SLOTS[i] + "Enable"));
				tx.put(CONTENTS[i], p.get(CONTENTS[i]));
			}
			return StubServer.ok(tx.put("creatorNikeName", me.nickName));
		default:
			return null;
		}
	}

	private static JSONObject fill(JSONObject cf, Map<String, String> p) throws JSONException {
		return cf.put("content", p.get("content")).put("startDate", p.get("startDate")).put("endDate", p.get("endDate"));
	}

	/** The stored object, or data null when there is none (the app then keeps what it shows). */
	private static JSONObject orNull(JSONObject data) throws JSONException {
		return StubServer.ok(data == null ? JSONObject.NULL : data);
	}
}
