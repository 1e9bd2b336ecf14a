package com.lorvadex.sdk.appstore;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取请求参数
 * 
 */
public class SRequest extends StringRequest {
    public static final int GET = Method.GET;
    public static final int POST = Method.POST;

    public SRequest(InterfaceListener listener) {
        // Without a method argument, StringRequest uses GET.
        super("", listener, listener);
        // This runs inside the constructor, so an overriding getParams in a subclass is called
        // before that subclass's own fields are assigned.
        LogUtil.e(this, getRequest());

    }

    public SRequest(int mothod, InterfaceListener listener) {
        super(mothod, "", listener, listener);
        LogUtil.e(this, getRequest());

    }

    /**
     * Replaces the headers rather than adding to them, so User-Agent is the only header sent.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AppConfig.ConfigInterface.USERAGENT,
                AppConfig.ConfigInterface.USERAGENT_VALUE);
        return params;
    }

    /**
     * An overload taking no arguments; unless it is called, Volley's default retry policy applies
     * instead of the AppConfig values.
     */
    public void setRetryPolicy() {
        super.setRetryPolicy(new DefaultRetryPolicy(
                AppConfig.ConfigInterface.VOLLEY_TIMEOUT_MS,
                AppConfig.ConfigInterface.VOLLEY_MAX_NUM_RETRIES,
                AppConfig.ConfigInterface.VOLLEY_BACKOFF_MULTIPLIER));
    }

    // 返回请求参数的字符串形式
    public String getRequest() {
        // Returns "" when getParams throws AuthFailureError or, as by default, returns null.
        String s = "";
        try {
            // getParams is called twice, once for the check and once for the text.
            if (getParams() != null) {
                s = getParams().toString();
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        return s;
    }

}
