/*
 * Runs on the IntentService worker thread. It sends the stored token and the picture path from the
 * intent as a multipart upload and reads the JSON reply. On errCode "0000" it turns the returned
 * face into a full URL and sets it on the shared Login. It then rewrites the login fields as JSON
 * under "admin" in shared preferences.
 */
package com.lorvadex.service;

import android.app.IntentService;
import android.content.Intent;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.entity.Login;
import com.lorvadex.net.RequestNet;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads the logged-in user's new face (extra "headerpath") to updateFace. On "0000" the returned
 * face becomes the user's face, also in the "admin" login cache.
 */
public class UploadFileService extends IntentService {
	public UploadFileService() {
		super("UploadFileService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Login login = LorvaDexApplication.mLogin;
		// Without a logged-in user there is no token to send, so nothing is uploaded.
		if (login == null || intent == null) return;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", login.getToken());
		map.put("uploadFile", intent.getStringExtra("headerpath"));
		try {
			String result = RequestNet.newInstance().getFileLoadHttp(new RequestUrl().updateFace(), map);
			JSONObject job = new JSONObject(result);
			// Any other errCode leaves the login and the cache unchanged.
			if (!job.getString("errCode").equals("0000")) return;
			String face = job.getJSONObject("data").getString("face");
			// A JSON null or a blank face means no picture; a path is under the server's /cmp.
			if (face == null || face.equals("null") || face.trim().length() == 0) {
				face = "";
			} else if (!face.startsWith("http://")) {
				face = "http://" + RequestUrl.ip + "/cmp" + face;
			}
			login.setFace(face);
			Map<String, Object> headerMap = new HashMap<String, Object>();
			headerMap.put("face", login.getFace());
			headerMap.put("pwd", login.getPwd());
			headerMap.put("sn", login.getSn());
			headerMap.put("uname", login.getUname());
			headerMap.put("token", login.getToken());
			// A null nickname is stored as an empty string.
			headerMap.put("nickName", login.getNickname() == null ? "" : login.getNickname());
			headerMap.put("userId", login.getUserId());
			new SharedPreferencesUtil(this).saveString("admin", new JSONObject(headerMap).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
