package com.lorvadex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's part for announcements, news, feedback and the buy page: /pub/announcement/*,
 * /pub/news/*, /service/feedback/*, /pub/portal/getBuyUrl. News are kept oldest first and listed newest
 * first, a page at a time, each page older than the timeStamp the app sends.
 */
public class Info implements StubServer.Area {
	static final int PAGE = 5;

	private final StubServer server;
	private final List<JSONObject> announcements = new ArrayList<JSONObject>();
	private final List<JSONObject> news = new ArrayList<JSONObject>();
	/** Every feedback received: {userId, content, type}. */
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private long lastStamp;
	private String buyUrl;

	Info(StubServer server) {
		this.server = server;
	}

	/** Publishes an announcement; the newest is the one getLast returns. */
	public JSONObject addAnnouncement(String title, String content) throws JSONException {
		synchronized (server) {
			JSONObject a = new JSONObject().put("id", String.valueOf(server.newId())).put("tittle", title)
					.put("content", content).put("editDate", date(stamp()));
			announcements.add(a);
			return a;
		}
	}

	/** Publishes a news item; img is the picture's bytes (kept and served by the server) or null. */
	public JSONObject addNews(String title, String content, byte[] img) throws JSONException {
		synchronized (server) {
			String id = String.valueOf(server.newId());
			long stamp = stamp();
			JSONObject n = new JSONObject().put("id", id).put("tittle", title).put("content", content)
					.put("editDate", date(stamp)).put("timeStamp", stamp)
					.put("img", img == null ? "" : server.store("news/" + id + ".png", img));
			news.add(n);
			return n;
		}
	}

	private long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	private static String date(long stamp) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(stamp));
	}

	@Override
	public JSONObject handle(String path, StubServer.User me, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		switch (path) {
		case "/pub/announcement/getLast":
			return StubServer.ok(announcements.isEmpty() ? JSONObject.NULL : announcements.get(announcements.size() - 1));
		case "/pub/news/list":
			String before = p.get("timeStamp ");
			JSONArray page = new JSONArray();
			for (int i = news.size() - 1; i >= 0 && page.length() < PAGE; i--) {
				JSONObject n = news.get(i);
				if (before == null || before.isEmpty() || n.getLong("timeStamp") < Long.parseLong(before)) {
					page.put(new JSONObject().put("id", n.get("id")).put("tittle", n.get("tittle"))
							.put("editDate", n.get("editDate")).put("timeStamp", n.get("timeStamp")).put("img", n.get("img")));
				}
			}
			return StubServer.ok(page);
		case "/pub/news/view":
			for (JSONObject n : news) {
				if (n.getString("id").equals(p.get("newsId"))) {
					return StubServer.ok(n);
				}
			}
			return StubServer.fail("030001", "新闻不存在");
		case "/service/feedback/create":
			String content = p.get("content");
			if (content == null || content.trim().isEmpty()) {
				return StubServer.fail("040001", "反馈内容不能为空");
			}
			feedback.add(new JSONObject().put("userId", me.id).put("content", content).put("type", p.get("type")));
			return StubServer.ok(new JSONObject());
		case "/pub/portal/getBuyUrl":
			if (buyUrl == null) {
				buyUrl = server.store("buy.html", ("<html><head><meta charset=\"utf-8\"><title>购买</title></head><body>"
						+ "<h3>血糖仪与试纸</h3><p>血糖仪一台，试纸五十条。请致电客服订购。</p></body></html>").getBytes(StandardCharsets.UTF_8));
			}
			return StubServer.ok(new JSONObject().put("url", buyUrl));
		default:
			return null;
		}
	}
}
