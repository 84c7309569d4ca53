/*
 * Wraps another provider so that its get runs at most once, and later calls return the cached
 * result. The lock is taken only until a value is stored. After that, the wrapped provider is
 * released.
 */
package app.inject;

import javax.inject.Provider;

//----------------------------------------------------------------------------------------------
public final class SingletonProvider<T> implements Provider<T>
{
  /**
   * A sentinel rather than null marks "not yet computed", so a null result from the wrapped
   * provider is still cached.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> provider;
  private volatile Object instance = UNINITIALIZED;

  private SingletonProvider(Provider<T> provider)
  {
    this.provider = provider;
  }

  public static <P extends Provider<T>, T> Provider<T> of(P provider) {
    Preconditions.requireNonNull(provider);
    // An existing SingletonProvider is returned as is, which avoids wrapping it twice.
    if (provider instanceof SingletonProvider) {
      return provider;
    }
    return new SingletonProvider<T>(provider);
  }


  @SuppressWarnings("unchecked")
  @Override public T get()
  {
    Object result = instance;
    // Double-checked locking on the volatile field
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = provider.get();
          // Reads instance again because provider.get may re-enter get on the same thread, since
          // the lock is reentrant, and store a value first. checkResult then rejects a second,
          // different result.
          instance = checkResult(instance, result);
          // The wrapped provider is dropped once a value is cached, since get never calls it
          // again.
          provider = null;
        }
      }
    }
    return (T) result;
  }


  public static Object checkResult(Object lastValue, Object currentValue) {
    if (lastValue == UNINITIALIZED) {
      // first returned result. cache for future calls
      return currentValue;
    } else if (lastValue != currentValue) {
      // a recursive call already stored a different value
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different "
              + "results: " + lastValue + " & " + currentValue
              + ". This is likely due to a circular dependency.");
    }
    return currentValue;
  }

}
//----------------------------------------------------------------------------------------------
