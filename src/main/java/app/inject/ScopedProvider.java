package app.inject;

import javax.inject.Provider;

//----------------------------------------------------------------------------------------------
/**
 * Parent type for provider implementations
 */
public interface ScopedProvider<T> extends Provider<T>
{
}
//----------------------------------------------------------------------------------------------
