/*
 * An IntentService that, on its worker thread, posts a multipart form to the gdsUpdate address.
 * The form carries the login token, custodyId, name and an optional image file. On HTTP 200 with
 * errCode "0000" it builds a full image address from the returned data.face. It stores that
 * address on the static GuardianshipFragment.con and saves that contact through GuardsDao.
 * Failures are only printed, and the caller gets no report.
 */
package com.lorvadex.service;

import android.app.IntentService;
import android.content.Intent;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.db.GuardsDao;
import com.lorvadex.fragment.GuardianshipFragment;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.util.MyMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

public class UploadFileService1 extends IntentService {
    /**
     * The name given to super is used for the worker thread.
     */
    public UploadFileService1() {
        super("UploadFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file;
        // An empty "face" extra means the update is sent without a file.
        if(intent.getExtras().getString("face").equals("")){
            file = null;
        }else{
            file = new File(intent.getExtras().getString("face"));
        }
        String id = intent.getExtras().getString("id");
        String name = intent.getExtras().getString("name");
        uploadFile(file,id,name);
    }

    public void uploadFile(File file,String id,String name){
        try {
            // Four multipart fields: token, custodyId, name, and the file; with no file, the first three.
            Part[] parts = new Part[file == null ? 3 : 4];
            // A missing login makes this throw; the outer catch absorbs it, and no request is
            // sent.
            String token = LorvaDexApplication.getArtApplication().mLogin.getToken();
            parts[0] = new StringPart("token", token, "utf-8");
            parts[1] = new StringPart("custodyId", id , "utf-8");
            parts[2] = new StringPart("name", name , "utf-8");
            if (file != null) {
                // FilePart's constructor throws FileNotFoundException for a missing file, which
                // also ends up in the outer catch before any request is made.
                parts[3] = new FilePart("uploadFile", file);
            }
            MyMethod.LOGCAT(getClass(),"-----"+id+"---"+name+"----"+file);
            String targetURL = new RequestUrl().gdsUpdate();
            PostMethod filePost = new PostMethod(targetURL);
            HttpMethodParams params = filePost.getParams();
            MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts,params);
            filePost.setRequestEntity(requestEntity);
            HttpClient client = new HttpClient();
            // 50000 ms, or 50 s, limits only connection setup, not the wait for the response.
            client.getHttpConnectionManager().getParams().setConnectionTimeout(50000);
            // Blocks until the response arrives; IntentService runs this off the main thread.
            int status = client.executeMethod(filePost);
            // Any other status is dropped without a callback.
            if (status == HttpStatus.SC_OK) {
                InputStream is = filePost.getResponseBodyAsStream();
                ByteArrayOutputStream  baos = new ByteArrayOutputStream();
                byte[] bs = new byte[1024];
                int i = 0;
                // Copies the body in chunks of up to 1024 bytes until read returns -1.
                while ((i = is.read(bs)) != -1)  {
                    baos.write(bs, 0, i);
                }
                // The bytes are always decoded as UTF-8, whatever charset the response declares.
                String s = baos.toString("UTF-8");
                JSONObject job = new JSONObject(s);
                String code = job.getString("errCode");
                MyMethod.LOGCAT(getClass(),"===="+job.toString());
                // Any other errCode leaves local data unchanged.
                if(code.equals("0000")){
                    try{
                        String face = job.getJSONObject("data").getString("face");
                        GuardsDao d = new GuardsDao(this);
                        if(face!=null&&!face.equals("null")){
                            face = "http://"+RequestUrl.ip+"/cmp"+face;
                        }else{
                            face="";
                        }
                        // Writes to whichever contact the static field holds at this moment; a
                        // null field throws, and the inner catch absorbs it.
                        GuardianshipFragment. con.setFace(face);
                        d.updateContactImage(GuardianshipFragment.con);

                    }catch (Exception e){e.printStackTrace();}
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
}
