// Stand-in for the Facebook SDK's login callback (obfuscated names: a() cancel, b(error)).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void a();

    void b(FacebookException error);
}
