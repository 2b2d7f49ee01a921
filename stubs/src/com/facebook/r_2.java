// Stand-in for the Facebook SDK's login callback (obfuscated names: a() cancel, b(error)).
package com.facebook;

public interface r_2<T> {
    void onSuccess(T result);

    void a();

    void b(u_2 error);
}
