// Stand-in for the meeting engine's clock (native, not available): the time now, in milliseconds.
package com.belrozo.cmmlib;

public class CmmTime {
    public static long getMMNow() { return System.currentTimeMillis(); }
}
