/*
 * Callback contract for a request: parsed data that succeeded, parsed data that failed, or an
 * exception.
 */
package com.lorvadex.sdk.appstore;

import com.lorvadex.entity.BaseEntity;

@SuppressWarnings("hiding")
public interface DEResponse<D extends BaseEntity, E extends Exception>{
    public void onSuccessful(D data);    
    public void onFailed(D data);
    public void onException(E exception);
}
