package app.di;

import app.inject.Provider;

/**
 * Wraps a provider into a "scoped" provider, i.e. a provider that
 * always returns the same instance.
 *
 * <p>The wrapped provider is called only once, upon the first call to {@link #get()}, and the
 * cached instance is returned on subsequent calls.
 */
public final class ScopedProvider implements Provider {
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider provider;
    /**
     * A private sentinel, not null, marks "not yet created", so a provider that returns null has
     * its null cached like any other value.
     */
    private volatile Object instance = UNINITIALIZED;

    private ScopedProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * Returns a scoped provider wrapping the given {@code provider}.
     */
    public static Provider of(Provider provider) {
        Preconditions.checkNotNull(provider);
        // If a scoped provider is wrapped by a new scoped provider, just return the same instance.
        if (provider instanceof ScopedProvider) {
            return provider;
        }

        return new ScopedProvider( provider );
    }

    /**
     * Checks that newly provided value is the same as the old, i.e. that there's no circular
     * dependency.
     */
    public static Object checkReentrant(Object oldInstance, Object newInstance) {
        if (oldInstance != UNINITIALIZED && oldInstance != newInstance) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning different results: "
                            + oldInstance
                            + " & "
                            + newInstance
                            + ". This is likely due to a circular dependency." );
        }
        return newInstance;
    }

    @Override
    public Object get() {
        Object local = instance;
        if (local == UNINITIALIZED) {
            // Double-checked locking. instance must stay volatile so the unlocked first read sees
            // a fully published value.
            synchronized (this) {
                local = instance;
                if (local == UNINITIALIZED) {
                    local = provider.get();
                    // If provider.get() re-entered get() on this thread (the lock is reentrant),
                    // instance is already set and must be the same object as local.
                    instance = checkReentrant(instance, local);
                    // Dropped after first use so the wrapped provider is no longer referenced.
                    provider = null;
                }
            }
        }

        return local;
    }
}
