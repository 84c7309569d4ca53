package app.inject;

//----------------------------------------------------------------------------------------------
/** Static convenience methods that help a method or constructor check whether it was invoked correctly (whether its <i>preconditions</i> were met). */
public abstract class Preconditions
	{
	/**
	 * Throws IllegalStateException naming the class, for example "app.Foo must be set", when param
	 * is null.
	 */
	public static void checkIsSet(Object param, Class<?> clazz)
		{
		if (param == null)
			throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
		}

//--------------------------------------------------------------------------------------------
/** Throws a NullPointerException if the object is null, otherwise returns it. */
	public static Object requireNonNull(Object obj)
		{
		if (obj == null)
			throw new NullPointerException();
		return obj;
		}

//--------------------------------------------------------------------------------------------
	public static <T> T checkNotNull(T ref, String message)
		{
		if (ref == null)
			throw new NullPointerException(message);
		return ref;
		}
	}

//----------------------------------------------------------------------------------------------
