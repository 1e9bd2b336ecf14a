/*
 * Adapts Volley callbacks to DEResponse. The response body is parsed into BaseEntity; a state of 1
 * goes to onSuccessful and any other state to onFailed. Parse errors and Volley errors go to
 * onException.
 */
package com.lorvadex.sdk.appstore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvadex.entity.BaseEntity;
import com.lorvadex.util.JsonUtil;
import com.lorvadex.util.LogUtil;

public class InterfaceListener implements Response.Listener<String>, Response.ErrorListener {
    private DEResponse<BaseEntity,Exception> deresponse;

    public InterfaceListener(DEResponse<BaseEntity,Exception> deresponse) {
        this.deresponse = deresponse;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.e(this, response);
        try {
            BaseEntity entity = JsonUtil.jsonToObj(response, BaseEntity.class);
            if(entity.getState() == 1){
                this.deresponse.onSuccessful(entity);
            }else{
                this.deresponse.onFailed(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown inside onSuccessful or onFailed are also caught here and reported
            // a second time, through onException.
            this.deresponse.onException(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        this.deresponse.onException(e);
    }
}
