/*
 * Checks the injection helpers. SingletonProvider keeps its delegate's first result, null
 * included, refuses a re-entrant call that yields a different object, and does not wrap a provider
 * it already made. InstanceFactory and Preconditions refuse null with fixed messages.
 */
package app.inject;

import static org.junit.Assert.*;

import javax.inject.Provider;

import org.junit.Test;

public class ProvidersTest
{
    @Test
    public void singletonGivesOneInstance()
    {
        int[] calls = {0};
        Provider<Object> single = SingletonProvider.of((Provider<Object>) () -> { calls[0]++; return new Object(); });
        assertSame(single.get(), single.get());
        assertEquals(1, calls[0]);
        // Wrapping a singleton again returns the same provider, not a second layer.
        assertSame(single, SingletonProvider.of(single));

        Provider<Object> empty = SingletonProvider.of((Provider<Object>) () -> { calls[0]++; return null; });
        assertNull(empty.get());
        assertNull(empty.get());
        // calls goes from 1 to 2, not 3: the null from the first get is kept and the delegate is
        // not asked again.
        assertEquals(2, calls[0]);
    }

    @Test
    public void recursiveDifferentResultIsRefused()
    {
        @SuppressWarnings("unchecked")
        Provider<Object>[] holder = new Provider[1];
        int[] depth = {0};
        // The delegate calls back into its own singleton on its first run only. The inner call
        // returns one new Object and the outer call another, and that mismatch is what the
        // singleton refuses.
        holder[0] = SingletonProvider.of((Provider<Object>) () -> {
            if (depth[0]++ == 0)
                holder[0].get();
            return new Object();
        });
        try
        {
            holder[0].get();
            fail();
        }
        catch (IllegalStateException e)
        {
            assertTrue(e.getMessage().contains("circular dependency"));
        }
    }

    @Test
    public void instanceFactoryAndPreconditionsRefuseNull()
    {
        String text = "x";
        assertSame(text, InstanceFactory.of(text).get());
        try
        {
            InstanceFactory.of(null);
            fail();
        }
        catch (NullPointerException e)
        {
            assertEquals("instance cannot be null", e.getMessage());
        }
        try
        {
            Preconditions.checkIsSet(null, String.class);
            fail();
        }
        catch (IllegalStateException e)
        {
            assertEquals("java.lang.String must be set", e.getMessage());
        }
    }
}
