// Stand-in for the Play services task type that com.google.android.gms.d.c names; nothing runs it.
package com.google.android.gms.d;

public abstract class a_2<TResult> {
}
