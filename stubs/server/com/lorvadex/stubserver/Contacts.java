package com.lorvadex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * The server stand-in's part for the emergency contacts: /service/contact/*. It keeps every
 * contact, the users' own and the wards', as {id, name, phone, face (absolute URL or ""), owner}.
 */
public class Contacts implements StubServer.Area {
	private final StubServer server;
	private final Map<String, JSONObject> all = new LinkedHashMap<String, JSONObject>();
	/** owner id → (face file name named by the last sync → contact id), waiting for batUploadFace. */
	private final Map<String, Map<String, String>> faces = new HashMap<String, Map<String, String>>();
	/** Whether user (1) guards user (2), so may edit (2)'s contacts; Custody sets it. */
	BiPredicate<String, String> guards = (guardian, ward) -> false;

	Contacts(StubServer server) {
		this.server = server;
	}

	/** The contacts of one owner (a user or a ward), in creation order. */
	public List<JSONObject> of(String ownerId) throws JSONException {
		synchronized (server) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : all.values()) {
				if (c.getString("owner").equals(ownerId)) {
					list.add(c);
				}
			}
			return list;
		}
	}

	/** A new contact of ownerId; face is an absolute URL or "". */
	public JSONObject create(String ownerId, String name, String phone, String face) throws JSONException {
		synchronized (server) {
			String id = String.valueOf(server.newId());
			JSONObject c = new JSONObject().put("id", id).put("name", name).put("phone", phone).put("face", face).put("owner", ownerId);
			all.put(id, c);
			return c;
		}
	}

	@Override
	public JSONObject handle(String path, StubServer.User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		switch (path) {
		case "/service/contact/create":
			return StubServer.ok(reply(create(me.id, p.get("name"), p.get("phone"), face(uploads)), me));
		case "/service/contact/update":
			JSONObject c = editable(me, p.get("contactId"));
			if (c == null) {
				return StubServer.fail("030001", "联系人不存在");
			}
			c.put("name", p.get("name")).put("phone", p.get("phone"));
			String face = face(uploads);
			if (!face.isEmpty()) {
				c.put("face", face);
			}
			return StubServer.ok(reply(c, me));
		case "/service/contact/delete":
			JSONObject d = editable(me, p.get("contactId"));
			if (d == null) {
				return StubServer.fail("030001", "联系人不存在");
			}
			all.remove(d.getString("id"));
			return StubServer.ok(new JSONObject());
		case "/service/contact/sync":
			if (p.get("contactList") != null) {
				sync(me.id, new JSONArray(p.get("contactList")));
			}
			JSONArray list = new JSONArray();
			for (JSONObject o : of(me.id)) {
				list.put(reply(o, me));
			}
			return StubServer.ok(list);
		case "/service/contact/batUploadFace":
			Map<String, String> waiting = faces.remove(me.id);
			for (Map.Entry<String, byte[]> e : uploads.entrySet()) {
				String id = waiting == null || !e.getKey().startsWith("uploadFile/") ? null : waiting.get(e.getKey().substring(11));
				if (id != null && all.containsKey(id)) {
					all.get(id).put("face", server.store("contact/" + id + "_" + e.getKey().substring(11), e.getValue()));
				}
			}
			return StubServer.ok(new JSONObject());
		default:
			return null;
		}
	}

	/** Applies the local changes (remark "0" new, "1" edited, "2" deleted) and notes the faces to come. */
	private void sync(String ownerId, JSONArray items) throws JSONException {
		Map<String, String> waiting = new HashMap<String, String>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			JSONObject c = all.get(it.getString("id"));
			if (c != null && !c.getString("owner").equals(ownerId)) {
				c = null;
			}
			if (it.getString("remark").equals("2")) {
				if (c != null) {
					all.remove(c.getString("id"));
				}
				continue;
			}
			if (c == null) {
				c = create(ownerId, it.getString("name"), it.getString("phone"), "");
			} else {
				c.put("name", it.getString("name")).put("phone", it.getString("phone"));
			}
			if (!it.getString("face").isEmpty()) {
				waiting.put(it.getString("face"), c.getString("id"));
			}
		}
		faces.put(ownerId, waiting);
	}

	/** The contact if it is the caller's own or a ward's of the caller. */
	private JSONObject editable(StubServer.User me, String id) throws JSONException {
		JSONObject c = id == null ? null : all.get(id);
		if (c == null || c.getString("owner").equals(me.id) || guards.test(me.id, c.getString("owner"))) {
			return c;
		}
		return null;
	}

	private String face(Map<String, byte[]> uploads) {
		byte[] img = uploads.get("uploadFile");
		return img == null ? "" : server.store("contact/" + server.newId() + ".jpg", img);
	}

	/** {id, name, phone, face}: face absolute for the caller's own contact, a path under /cmp for a ward's. */
	private JSONObject reply(JSONObject c, StubServer.User me) throws JSONException {
		String face = c.getString("face");
		if (!c.getString("owner").equals(me.id)) {
			face = face.replace("http://" + server.address() + "/cmp", "");
		}
		return new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("phone", c.getString("phone")).put("face", face);
	}
}
