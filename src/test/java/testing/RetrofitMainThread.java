package testing;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a device Retrofit hands each callback to the main thread (its Android platform); under
 * Robolectric's JVM it would call back on OkHttp's threads, where the screens' callbacks may not
 * touch their views. This shadow gives Retrofit the device's main-thread callback executor.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class RetrofitMainThread {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        return main::post;
    }
}
