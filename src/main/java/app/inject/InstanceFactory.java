/*
 * Wraps a single non-null object as a ScopedProvider whose get hands back that same object each
 * time.
 */
package app.inject;

//----------------------------------------------------------------------------------------------
/**
 * A provider that always returns the instance it was created with.
 *
 */
public final class InstanceFactory<T> implements ScopedProvider<T> {

  private static final InstanceFactory<Object> NULL_INSTANCE = new InstanceFactory<>(null);

  private final T instance;

  /**
   * Private, so callers go through of, which rejects null.
   */
  private InstanceFactory(T instance) {
    this.instance = instance;
  }

  public static <T> ScopedProvider<T> of(T instance) {
    // A null instance fails at once with NullPointerException and the given message.
    return new InstanceFactory<T>(Preconditions.checkNotNull(instance, "instance cannot be null"));
  }


  @Override
  public T get()
  {
    return instance;
  }

}
//----------------------------------------------------------------------------------------------
