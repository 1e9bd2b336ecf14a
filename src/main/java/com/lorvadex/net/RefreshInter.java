/*
 * Callback that receives a finished request's result; RequestTask calls it on the UI thread.
 */
package com.lorvadex.net;

/**
 * 数据刷新到页面接口回调
 * 
 * @ClassName: RefreshInter
 */
public interface RefreshInter {

	public void callback(Object result);
}
