// Stand-in for the meeting engine (native, not available): CmmTime, with only the members the meeting UI calls.
package com.belrozo.cmmlib;

public class CmmTime {
    public static long getMMNow() { return 0; }
}
