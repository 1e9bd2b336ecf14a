/*
 * Holds an int state that has only a getter, so a new instance reports 0.
 */
package com.lorvadex.entity;

public class BaseEntity {
	private int state;

	public int getState() {
		return state;
	}
}
