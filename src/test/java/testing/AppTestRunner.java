package testing;

import backend.Backend;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric, with the backend stand-in (stubs/backend) running beside the app. The stand-in's
 * classes stay outside Robolectric's sandbox, so one server and its state serve every test class,
 * and a test reaches that state directly (Backend.get()). Each test starts the app as a new process
 * would: the preferences singleton (SessionManager) first forgets the last test's application, and
 * the statics a screen keeps for the process start over.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Backend.get();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                // the stand-in's state is Gson's JSON: tests read it with the same Gson classes
                .doNotAcquirePackage("com.google.gson.")
                .addInstrumentedPackage("retrofit2.")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader app = sandbox.getRobolectricClassLoader();
        Field session = Class.forName("app.util.SessionManager", false, app).getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        // the drawer home's redirect after a sign-in lives in a static, as long as the process
        Class.forName("com.galridex.reader.activity.HomeScreenActivity", false, app).getField("libraryRedirectPending").set(null, false);
        // the file provider keeps the folders it serves, and each test has folders of its own
        Field roots = Class.forName("androidx.core.content.FileProvider", false, app).getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // local broadcasts reach the receivers of this test's screens alone, not those of earlier tests still registered
        Field broadcasts = Class.forName("androidx.localbroadcastmanager.content.LocalBroadcastManager", false, app).getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
