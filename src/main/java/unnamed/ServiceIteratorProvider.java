/*
 * Returns fixed one-element iterators of coroutine service implementations: an Android main
 * dispatcher factory and an Android exception pre-handler. Each call builds a new instance.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 *  Supplies fixed service instances as iterators
 */
public final class ServiceIteratorProvider {
    /**
     * The iterator yields exactly one AndroidDispatcherFactory, and remove() is unsupported
     * because Arrays.asList is fixed-size.
     */
    public static Iterator<MainDispatcherFactory> loadMainDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            // Any Throwable from construction, Errors included, is rethrown as
            // ServiceConfigurationError with the original as its cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }

    }

    /**
     * Same pattern, yielding one AndroidExceptionPreHandler.
     */
    public static Iterator<CoroutineExceptionHandler> loadCoroutineExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }

    }
}
