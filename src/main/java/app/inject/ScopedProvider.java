package app.inject;

import x2.a_2;

//----------------------------------------------------------------------------------------------
/**
 * Parent type for provider implementations
 */
public interface ScopedProvider<T> extends a_2<T>
{
}
//----------------------------------------------------------------------------------------------
