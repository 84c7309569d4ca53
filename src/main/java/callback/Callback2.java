package callback;

/**
 * A callback taking two values.
 */
public interface Callback2<A, B>
{
    /**
     * Gets both values in the order the caller gives them.
     */
    void invoke(A first, B second);
}
