/*
 * Declares a package-private generic contract that takes a typed source or cancels.
 */
package com.google.android.gms.d;

interface c<TResult> {
    void a(a_2<TResult> source);

    void cancel();
}
