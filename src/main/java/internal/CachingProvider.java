/*
 * Memoizes an InstanceProvider: the first get calls the wrapped provider, and every later get
 * returns that same result.
 */
package internal;

/** Wraps a provider so that its instance is made once and then handed out again. */
public final class CachingProvider implements InstanceProvider {
    /**
     * A private sentinel marks "not yet made", so a null result is cached too.
     */
    private static final Object UNSET = new Object();

    private final InstanceProvider provider;
    private volatile Object instance = UNSET;

    private CachingProvider(InstanceProvider provider) {
        this.provider = provider;
    }

    public static InstanceProvider wrap(InstanceProvider provider) {
        return provider instanceof CachingProvider ? provider : new CachingProvider(provider);
    }

    @Override
    public Object get() {
        Object result = instance;
        // The check is repeated under this lock on a volatile field, so concurrent first calls run
        // provider.get only once.
        if (result == UNSET) {
            synchronized (this) {
                result = instance;
                if (result == UNSET) {
                    result = provider.get();
                    instance = result;
                }
            }
        }
        return result;
    }
}
