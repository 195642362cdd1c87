/*
 * Mutable box for one String, so another method can replace the value the caller sees.
 */
package com.selvivik.filemanger.utils.holder;

public class StringHolder {
	public String value;

	public StringHolder(String i) {
		value = i;
	}
}
