package com.lorvadex.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** The server stand-in's part for announcements, news, feedback and the buy page: /pub/announcement/*, /pub/news/*, /service/feedback/*, /pub/portal/getBuyUrl. */
class Info implements StubServer.Area {
	private final StubServer server;

	Info(StubServer server) {
		this.server = server;
	}

	@Override
	public JSONObject handle(String path, StubServer.User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		return null;
	}
}
