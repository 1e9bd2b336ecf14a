/*
 * First registration step: it validates the phone number typed by the user and asks the server to
 * send a verification code to it. The header colour follows the saved mode. A click passes through
 * the emptiness and format checks, then setTo, then doTask, which posts the number to the code
 * endpoint. A static isAccessNet flag blocks a second request until the callback runs. On success
 * the callback opens Register2Activity with the same number, and because no "type" extra is set
 * that screen follows the registration path.
 */
package com.lorvadex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.DataTools;
import com.lorvadex.util.MyMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText regiest_telp;
    private Button rg_setup_bt;

    /**
     * Static, so it is shared across instances of this screen; it is set before the request starts
     * and cleared at the top of the callback.
     */
    private static boolean isAccessNet = false;
    private Map<String, Object> reqMap;
    private String phone;// the number the code is requested for
    private RequestTask task;

    private RelativeLayout regist_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regiest);

        regist_top = (RelativeLayout) findViewById(R.id.regist_top);

        // Reads the mode MainActivity persists, defaulting to WARD, so this header matches the
        // main screen's colour.
        String model = getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE)
                .getString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
        if (model.equals(AppConfig.MODEL.WARD.name())) {
            regist_top.setBackgroundResource(R.drawable.actionbar_bg_a);
        } else {
            regist_top.setBackgroundResource(R.drawable.actionbar_bg_b);
        }

        reqMap = LorvaDexApplication.getMap();
        rg_setup_bt = (Button) findViewById(R.id.rg_setup_bt);
        regiest_telp = (EditText) findViewById(R.id.regiest_telp);
        rg_setup_bt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rg_setup_bt:
                if (regiest_telp.getText() == null
                        || regiest_telp.getText().toString().trim().length() == 0) {
                    MyMethod.showToast(RegisterActivity.this, "手机号不能为空！");
                } else {
                    // An empty field only shows a toast; a number that fails the format check also
                    // clears the field so the user types it again.
                    if (DataTools.isMobileNumber(regiest_telp.getText().toString().trim())) {
                        setTo();
                    } else {
                        MyMethod.showToast(RegisterActivity.this, "手机格式不正确");
                        regiest_telp.setText("");
                    }
                }
                break;

            default:
                break;
        }
    }

    public void setTo() {
        // Checks the network here and again in doTask; the second check also refuses the request
        // while isAccessNet is set.
        if (MyMethod.hasInternet(this)) {
            doTask();
        } else {
            MyMethod.showToastNet(RegisterActivity.this);
        }
    }


    @Override
    public void doTask(Object... params) {

        if (!MyMethod.hasInternet(this) || isAccessNet) {
            MyMethod.showToastNet(RegisterActivity.this);
            return;
        }
        if (reqMap == null) {
            reqMap = new HashMap<String, Object>();
        }

        reqMap.clear();
        // Kept in a field so the callback forwards exactly the number the code was requested for,
        // even if the field is edited meanwhile.
        phone = regiest_telp.getText().toString().trim();
        reqMap.put("phone", phone);
        isAccessNet = true;

        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new RequestTask(reqMap, "POST", getRefreshInter(),
                new RequestUrl().getRegcode());
        task.execute();
    }

    @Override
    public RefreshInter getRefreshInter() {
        return new RefreshInter() {

            @Override
            public void callback(Object resultJson) {
                // Cleared before looking at the reply, so the user can request again after any
                // outcome.
                isAccessNet = false;
                if (resultJson.toString().trim().length() == 0) {
                    MyMethod.showToast(RegisterActivity.this, "连接失败");
                } else {
                    try {
                        JSONObject obj = new JSONObject(resultJson.toString());
                        // "0000" moves on to code entry, "010002" shows the server's own errMsg,
                        // and any other code shows the generic failure toast.
                        if (obj.get("errCode").toString().trim().equals("0000")) {
                            Intent intent = new Intent(RegisterActivity.this,
                                    Register2Activity.class);
                            // The next screen gets the number the code was sent to.
                            intent.putExtra("telphone", phone);
                            RegisterActivity.this.startActivity(intent);
                            RegisterActivity.this
                                    .overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        } else if (obj.get("errCode").toString().trim().equals("010002")) {
                            MyMethod.showToast(RegisterActivity.this, obj.getString("errMsg"));
                        }  else {
                            MyMethod.showToast(RegisterActivity.this, "获取验证码失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyMethod.showToast(RegisterActivity.this, "获取验证码失败");
                    }

                }
            }
        };
    }
}
