/*
 * Runs one HTTP call on a background thread and passes the response string to a RefreshInter on
 * the UI thread. The reqType string selects the call: POST, GET, JSON (contact sync plus avatar
 * upload), YYTX (two reminder queries), or any other value for a file-load request. Exceptions are
 * caught and printed, so the callback then receives an empty string.
 */
package com.lorvadex.net;

import android.os.AsyncTask;
import android.os.Environment;

import com.lorvadex.fragment.SmallnoonTx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RequestTask extends AsyncTask {

	/**
	 * May be null for GET, as UseFragment passes it; the POST, JSON and YYTX branches read it.
	 */
	private Map<String, Object> reqdata;
	private RefreshInter inter;
	private String requestURL;
	private String reqType;

	/**
	 * Set by the multipart upload in the JSON branch; it does not change the value handed to the
	 * callback.
	 */
	private boolean issuccess = false;
	private FormFile[] filearr;

	public RequestTask(Map<String, Object> data, String reqType,
			RefreshInter inter, String requestURL) {
		super();
		this.reqdata = data;
		this.inter = inter;
		this.requestURL = requestURL;
		this.reqType = reqType;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String re = "";
		try {

			// reqType is trimmed and compared case-sensitively; any unmatched value falls through
			// to getFileLoadHttp.
			if (reqType.trim().equals("POST")) {
				re = RequestNet.newInstance()
						.postAddCareHttp(requestURL, reqdata); // 发送请求并获得返回结果
			} else if (reqType.trim().equals("GET")) {
				re = RequestNet.newInstance().getCareHttp(requestURL); // 发送请求并获得返回结果
			} else if(reqType.trim().equals("JSON")) {
				// The first post always goes to the contactsync URL; requestURL is used only for
				// the file upload that follows.
				re = RequestNet.newInstance().postAddCareHttp(new RequestUrl().contactsync(), reqdata);
				if(reqdata.get("contactList")!=null){
					Map<String, Object> map= new HashMap<String, Object>();
					String token=reqdata.get("token").toString();
					map.put("token", token);
					JSONArray jon = new JSONArray(reqdata.get("contactList").toString());
					List<String> list = new ArrayList<String>();
					for(int i=0;i<jon.length();i++){
						String face = jon.getJSONObject(i).getString("face");
						// Blank face names are skipped. For example, faces "a.jpg", "" and "b.jpg"
						// give a list of two and therefore two FormFiles.
						if(!face.trim().equals("")){
							list.add(face);
						}
					}
					if(list.size()>0){
						FormFile[] ff=new FormFile[list.size()];
						for (int i = 0; i < ff.length; i++) {
							// Each name is resolved under lorvadex/headimg on external storage;
							// whether the file exists is not checked here.
							File file = new File(
									Environment.getExternalStorageDirectory()
											.getAbsolutePath()+"/lorvadex/headimg/"+list.get(i));
							FormFile f = new FormFile(file.getName(), file, "uploadFile",
									"application/octet-stream");
							ff[i]=f;
						}
						issuccess = RequestNet.newInstance().post(requestURL,
								map, ff);				
						// Returns the sync response, not the upload result, which only goes into
						// issuccess.
						return re;
					}
				}
			}else if(reqType.trim().equals("YYTX")){
				//加载服药提醒接口
				re= RequestNet.newInstance().postAddCareHttp(new RequestUrl().selectMeViewMy(), reqdata);
				//加载医生处方接口
				SmallnoonTx.gutxResultData = RequestNet.newInstance().postAddCareHttp(new RequestUrl().selectMeDocView(), reqdata);
			}
			else {
				re = RequestNet.newInstance().getFileLoadHttp(requestURL,
						reqdata); // 发送请求并获得返回结果
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays the empty string when an exception happens before any assignment.
		return re;
	}

	@Override
	protected void onPostExecute(Object result) {
		// With a null inter the result is dropped.
		if (inter != null) {
			inter.callback(result); // 使用回调方式刷新数据
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
