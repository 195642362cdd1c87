// Stand-in for the crash-reporting kit handed to a.a.a.a.c at start; it reports nothing.
package com.b.a;

public class a_2 {
}
