/*
 * Mutable box for one int, so another method can change the value the caller sees.
 */
package com.selvivik.filemanger.utils.holder;

public class IntHolder {
	public int value;
	public IntHolder(int i) {
		value = i;
	}
}
