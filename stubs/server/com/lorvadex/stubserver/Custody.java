package com.lorvadex.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** The server stand-in's part for guardian mode: /cust/custody/*, /cust/contact/*, /cust/medsReminder/*, /cust/prescription/*. */
class Custody implements StubServer.Area {
	private final StubServer server;

	Custody(StubServer server) {
		this.server = server;
	}

	@Override
	public JSONObject handle(String path, StubServer.User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		return null;
	}
}
