/*
 * Declares a single no-argument callback, rel, with no parameters or result.
 */
package com.lorvadex._interface;

public interface RelInterface {

	public abstract void rel();
}
