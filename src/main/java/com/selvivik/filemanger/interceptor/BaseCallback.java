/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.selvivik.filemanger.interceptor;

public interface BaseCallback {
}
