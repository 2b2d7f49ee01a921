// Stand-in for the Facebook SDK's exception (obfuscated name).
package com.facebook;

public class u_2 extends RuntimeException {
    public u_2(String message) {
        super(message);
    }
}
