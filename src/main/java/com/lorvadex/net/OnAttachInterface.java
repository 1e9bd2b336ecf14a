/*
 * Callback that takes a result string and returns a string.
 */
package com.lorvadex.net;

/**
 * 
 * 提交附件成功后反馈接口
 * 
 */
public interface OnAttachInterface {

	public String onAttachInter(String result);
}
