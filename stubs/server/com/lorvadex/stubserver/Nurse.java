package com.lorvadex.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** The server stand-in's part for the prescription and the medication reminders: /service/prescription/*, /service/medsReminder/*. */
class Nurse implements StubServer.Area {
	private final StubServer server;

	Nurse(StubServer server) {
		this.server = server;
	}

	@Override
	public JSONObject handle(String path, StubServer.User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		return null;
	}
}
