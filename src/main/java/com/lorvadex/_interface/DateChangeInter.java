/*
 * Declares one callback that receives a single String.
 */
package com.lorvadex._interface;

public interface DateChangeInter {
	public void dateChange(String data);
}
