/*
 * Second registration or password-reset step: it shows the phone number a verification code was
 * sent to, lets the user resend the code, and submits the entered code for checking. doTask() with
 * no arguments requests a new code and doTask(1) verifies one. In both cases the "type" extra
 * picks the registration or reset endpoints. Two static flags coordinate with the shared callback:
 * isAccessNet blocks new requests while one is pending, and isstep tells the callback whether the
 * reply is for a verification. A 60-second TimeCount keeps the resend button disabled between
 * requests.
 */
package com.lorvadex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.MyMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends BaseActivity implements View.OnClickListener {

    private TimeCount time;
    private Button resend_tv, rg_setuppwto_bt;
    /**
     * Static, so the flags are shared by every instance of this screen; the callback clears
     * isAccessNet on any reply, and isstep is set only before a verification request.
     */
    private static boolean isAccessNet = false;
    private static boolean isstep = false;

    private TextView yanz_tv;
    private EditText input_yanz;
    private RequestTask task;
    private Map<String, Object> reqMap;
    private RelativeLayout regist_relati;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        reqMap = LorvaDexApplication.getMap();
        initView();
    }

    private void initView() {

        String tel = getIntent().getStringExtra("telphone");
        // The number is wrapped in a coloured font tag and rendered through Html.fromHtml further
        // down.
        tel = "验证码已发送到" + "<font color='#009ad6'>" + tel + "</font>";

        // 60,000 ms in total with a tick every 1,000 ms, so the resend button stays locked for one
        // minute.
        time = new TimeCount(60000L, 1000L);

        yanz_tv = (TextView) findViewById(R.id.yanz_tv);

        regist_relati = (RelativeLayout) findViewById(R.id.regist_top);

        // Same mode preference MainActivity writes; the header colour matches the main screen's
        // action bar.
        String model = getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL, MODE_PRIVATE)
                .getString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
        if (model.equals(AppConfig.MODEL.WARD.name())) {
            regist_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
        } else {
            regist_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
        }
        yanz_tv.setText(Html.fromHtml(tel));
        resend_tv = (Button) findViewById(R.id.resend_tv);
        input_yanz = (EditText) findViewById(R.id.input_yanz);

        rg_setuppwto_bt = (Button) findViewById(R.id.rg_setuppwto_bt);

        rg_setuppwto_bt.setOnClickListener(this);
        resend_tv.setOnClickListener(this);

        // Started at once because the previous screen has already had a code sent.
        time.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resend_tv:
                // The countdown restarts even when doTask returned early for no network or a
                // pending request.
                doTask();
                time.cancel();
                time.start();
                break;
            case R.id.rg_setuppwto_bt:

                if (input_yanz.getText() == null
                        || input_yanz.getText().toString().trim().length() == 0) {
                    MyMethod.showToast(Register2Activity.this, "验证码不能为空");
                } else {
                    // Any argument selects the verification path; the value 1 itself is never
                    // read.
                    doTask(1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void doTask(Object... params) {

        // Shown as a network error both when offline and while an earlier request is still
        // pending.
        if (!MyMethod.hasInternet(this) || isAccessNet) {
            MyMethod.showToastNet(Register2Activity.this);
            return;
        }
        if (reqMap == null) {
            reqMap = new HashMap<String, Object>();
        }

        String type = "";
        try {
            // RegisterActivity sets only "telphone", so when opened from there type is null and
            // the registration endpoints are used.
            type = getIntent().getStringExtra("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Verification path. A non-empty type other than "resetpwd" sends nothing and leaves both
        // flags unchanged.
        if (params.length > 0) {
            reqMap.clear();
            if (type != null && !type.equals("")) {
                if (type.equals("resetpwd")) {
                    if (!MyMethod.hasInternet(this)) {
                        MyMethod.showToastNet(this);
                        return;
                    }
                    // isstep must be set before execute so the callback treats the reply as a
                    // verification result and navigates on success.
                    isstep = true;
                    isAccessNet = true;
                    reqMap.put("phone", getIntent().getStringExtra("telphone").trim());
                    reqMap.put("code", input_yanz.getText().toString().trim());
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }
                    task = new RequestTask(reqMap, "POST", getRefreshInter(),
                            new RequestUrl().resetCodeCheck());
                    task.execute();
                }
            } else {
                if (!MyMethod.hasInternet(this)) {
                    MyMethod.showToastNet(this);
                    return;
                }
                isstep = true;
                isAccessNet = true;
                reqMap.put("phone", getIntent().getStringExtra("telphone").trim());
                reqMap.put("code", input_yanz.getText().toString().trim());

                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
                task = new RequestTask(reqMap, "POST", getRefreshInter(),
                        new RequestUrl().regCodeCheck());
                task.execute();
            }
        } else {

            // Resend path: isstep is left false, so the callback only reports a failed code
            // request.
            reqMap.clear();
            if (type == null || type.equals("")) {
                if (!MyMethod.hasInternet(this) || isAccessNet) {
                    MyMethod.showToastNet(this);
                    return;
                }
                reqMap.put("phone", getIntent().getStringExtra("telphone").trim());
                isAccessNet = true;

                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
                task = new RequestTask(reqMap, "POST", getRefreshInter(),
                        new RequestUrl().getRegcode());
                task.execute();
            } else if (type.equals("resetpwd")) {
                if (!MyMethod.hasInternet(this) || isAccessNet) {
                    MyMethod.showToastNet(this);
                    return;
                }
                reqMap.put("phone", getIntent().getStringExtra("telphone"));
                isAccessNet = true;

                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
                task = new RequestTask(reqMap, "POST", getRefreshInter(),
                        new RequestUrl().resetCode());
                task.execute();
            }
        }
    }

    @Override
    public RefreshInter getRefreshInter() {
        return new RefreshInter() {

            @Override
            public void callback(Object resultJson) {
                // Cleared first, so a new request is allowed after any reply, including a failed
                // one.
                isAccessNet = false;
                // An empty result means the request produced nothing and is reported as a
                // connection failure.
                if (resultJson.toString().trim().length() == 0) {
                    MyMethod.showToast(Register2Activity.this, "连接失败");
                } else {
                    String type = "";
                    try {
                        type = getIntent().getStringExtra("type");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isstep) {
                        // Reset before parsing, so a parse error still leaves the next reply
                        // treated as a resend response.
                        isstep = false;

                        try {
                            JSONObject obj = new JSONObject(resultJson.toString());
                            // "0000" is the only errCode treated as success; any other value means
                            // the code was wrong.
                            if (obj.get("errCode").toString().trim()
                                    .equals("0000")) {
                                Intent intent = new Intent(Register2Activity.this,
                                        RegisterSetPsdActivity.class);
                                intent.putExtra("tel", getIntent().getStringExtra("telphone"));
                                // Only the reset flow forwards the user id from data.id; a missing
                                // field throws and is caught below, so no navigation happens.
                                if (type != null && !type.equals("")) {
                                    intent.putExtra("userId",
                                            obj.getJSONObject("data").getString("id").trim());
                                }
                                Register2Activity.this.startActivity(intent);
                                Register2Activity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            } else {
                                MyMethod.showToast(Register2Activity.this, "验证码输入错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            JSONObject obj = new JSONObject(resultJson.toString());
                            // A successful resend is silent; only a non-"0000" errCode shows a
                            // toast.
                            if (obj.get("errCode").toString().trim()
                                    .equals("0000")) {
                            } else {
                                MyMethod.showToast(Register2Activity.this, "获取验证码失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };
    }

    /**
     * Locks the resend button while counting and unlocks it with its original label when the
     * minute ends.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resend_tv.setFocusable(true);
            resend_tv.setClickable(true);
            resend_tv.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 59,400 ms left the label shows 59, and with 900 ms
            // left it shows 0.
            resend_tv.setText("重新发送" + "(" + millisUntilFinished / 1000 + ")");
            resend_tv.setFocusable(false);
            resend_tv.setClickable(false);
        }
    }

}
