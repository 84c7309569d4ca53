package app.counter;

/**
 * Usage counters of the access configuration. Nothing counts through it yet.
 */
public class CounterStore
{
}
