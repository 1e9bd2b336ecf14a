/*
 * Declares a login call that reports its outcome through DEResponse.
 */
package com.lorvadex.sdk.appstore;

import com.lorvadex.entity.BaseEntity;

public interface IInterfaceTest {
    public void login(String username,String password,DEResponse<BaseEntity,Exception> deresponse);
}
