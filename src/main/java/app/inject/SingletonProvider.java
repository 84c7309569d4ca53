package app.inject;

import x2.a_2;

//----------------------------------------------------------------------------------------------
public final class SingletonProvider<T> implements a_2<T>
{
  /**
   * Sentinel marking "not computed yet", so a provider that returns null is still cached.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile a_2<T> provider;
  private volatile Object instance = UNINITIALIZED;

  private SingletonProvider(a_2<T> provider)
  {
    this.provider = provider;
  }

  /**
   * Does not wrap a provider that is already a SingletonProvider, so it is never cached twice.
   */
  public static <P extends a_2<T>, T> a_2<T> of(P provider) {
    Preconditions.requireNonNull(provider);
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
          // A recursive get() during provider.get() may already have stored a value. checkResult
          // rejects it if that value differs from this one.
          instance = checkResult(instance, result);
          // Drops the provider after first use so it can be garbage collected. Every later call
          // takes the fast path and never reads it.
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
