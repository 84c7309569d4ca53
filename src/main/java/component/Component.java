package component;

/**
 * Marker for a component of the app's object graph.
 */
public interface Component
{
}
