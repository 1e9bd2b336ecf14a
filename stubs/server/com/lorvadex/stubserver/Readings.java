package com.lorvadex.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** The server stand-in's part for the blood-glucose readings: /service/userGluDetail/*, /service/userGluDay/viewMy and the ward versions under /cust/. */
class Readings implements StubServer.Area {
	private final StubServer server;

	Readings(StubServer server) {
		this.server = server;
	}

	@Override
	public JSONObject handle(String path, StubServer.User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		return null;
	}
}
