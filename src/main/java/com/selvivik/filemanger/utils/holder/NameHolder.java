/*
 * Mutable box for one String, so another method can replace the value the caller sees.
 */
package com.selvivik.filemanger.utils.holder;

public class NameHolder {
	public String value;

	public NameHolder(String i) {
		value = i;
	}
}
