package com.lorvadex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The server stand-in's part for the blood-glucose readings: /service/userGluDetail/*, /service/userGluDay/viewMy and the ward versions under /cust/. */
class Readings implements StubServer.Area {
	/** Day data key of each slot, by slot number 1..7 (7 = before sleep). */
	private static final String[] KEYS = {null, "beforeMoring", "afterMoring", "beforeNoon", "afterNoon",
			"beforeAfterNoon", "afterAfterNoon", "beforeSleep"};

	private final StubServer server;
	/** Per user id: date "yyyy-MM-dd" to that day's id and readings. */
	private final Map<String, TreeMap<String, Day>> days = new HashMap<String, TreeMap<String, Day>>();

	private static class Day {
		String id;
		List<JSONObject> readings = new ArrayList<JSONObject>();
	}

	Readings(StubServer server) {
		this.server = server;
	}

	@Override
	public JSONObject handle(String path, StubServer.User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		String owner = me == null ? null : me.id;
		if (path.startsWith("/cust/userGlu")) {
			if (!server.users.containsKey(p.get("custodyId"))) {
				return StubServer.fail("020001", "没有该被监护人");
			}
			owner = p.get("custodyId");
		}
		switch (path) {
		case "/service/userGluDetail/create":
		case "/cust/userGluDetail/create":
			JSONObject r = new JSONObject();
			for (String k : new String[] {"currDate", "currTimes", "period", "periodType", "device", "diet", "movement", "meds", "memo"}) {
				r.put(k, p.containsKey(k) ? p.get(k) : "");
			}
			r.put("value", Double.parseDouble(p.get("value")));
			return StubServer.ok(new JSONObject().put("id", add(owner, r)));
		case "/service/userGluDetail/sync":
			JSONArray list = new JSONArray(p.get("gluList"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				JSONObject copy = new JSONObject(item.toString());
				copy.put("value", item.optDouble("value", 0));
				item.put("id", add(owner, copy));
			}
			return StubServer.ok(list);
		case "/service/userGluDay/viewMy":
		case "/cust/userGluDay/view":
			return StubServer.ok(dayData(owner, p.get("startDate"), p.get("endDate")));
		case "/service/userGluDetail/viewMy":
		case "/cust/userGluDetail/view":
			return StubServer.ok(detail(owner, p.get("currDate"),
					slot(Integer.parseInt(p.get("period")), Integer.parseInt(p.get("periodType")))));
		default:
			return null;
		}
	}

	/** Stores a reading under its day and returns its new id. */
	private String add(String owner, JSONObject r) throws JSONException {
		TreeMap<String, Day> mine = days.get(owner);
		if (mine == null) {
			mine = new TreeMap<String, Day>();
			days.put(owner, mine);
		}
		Day day = mine.get(r.getString("currDate"));
		if (day == null) {
			day = new Day();
			day.id = String.valueOf(server.newId());
			mine.put(r.getString("currDate"), day);
		}
		String id = String.valueOf(server.newId());
		r.put("id", id);
		r.put("slot", slot(r.optInt("period"), r.optInt("periodType")));
		day.readings.add(r);
		return id;
	}

	/** Slot 1..7 from period and periodType; sleep comes as 0/3 (create) or 4/0 (sync). */
	private static int slot(int period, int periodType) {
		if (periodType == 3 || periodType == 0) {
			return 7;
		}
		return (period - 1) * 2 + periodType;
	}

	private JSONArray dayData(String owner, String start, String end) throws JSONException {
		JSONArray out = new JSONArray();
		TreeMap<String, Day> mine = days.get(owner);
		if (mine == null) {
			return out;
		}
		for (Map.Entry<String, Day> e : mine.subMap(start, true, end, true).entrySet()) {
			JSONObject item = new JSONObject().put("id", e.getValue().id).put("currDate", e.getKey());
			for (int s = 1; s <= 7; s++) {
				JSONObject last = null;
				for (JSONObject r : e.getValue().readings) {
					if (r.getInt("slot") == s && (last == null || r.getString("currTimes").compareTo(last.getString("currTimes")) >= 0)) {
						last = r;
					}
				}
				item.put(KEYS[s], last == null ? JSONObject.NULL : last.get("value"));
				item.put(KEYS[s] + "Ext", String.valueOf(last != null
						&& (hasNote(last, "diet") || hasNote(last, "movement") || hasNote(last, "meds"))));
			}
			out.put(item);
		}
		return out;
	}

	/** The readings of one day and slot, the latest first. */
	private JSONArray detail(String owner, String date, int slot) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		TreeMap<String, Day> mine = days.get(owner);
		if (mine != null) {
			for (Map.Entry<String, Day> e : mine.entrySet()) {
				for (JSONObject r : e.getValue().readings) {
					if ((date == null || date.isEmpty() || date.equals(e.getKey())) && r.getInt("slot") == slot) {
						found.add(r);
					}
				}
			}
		}
		Collections.reverse(found);
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("currTimes").compareTo(a.optString("currTimes"));
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject r : found) {
			out.put(new JSONObject().put("currTimes", r.getString("currTimes")).put("value", r.get("value"))
					.put("device", r.optString("device", "0")).put("diet", note(r, "diet")).put("id", r.getString("id"))
					.put("meds", note(r, "meds")).put("movement", note(r, "movement")));
		}
		return out;
	}

	private static String note(JSONObject r, String key) {
		String v = r.optString(key, "");
		return "null".equals(v) ? "" : v;
	}

	private static boolean hasNote(JSONObject r, String key) {
		return note(r, key).trim().length() > 0;
	}
}
