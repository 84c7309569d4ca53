package component;

/**
 * Holds a component and hands it out.
 */
public abstract class ComponentBase
{
    /**
     * Each subclass decides what component it hands out.
     */
    public abstract Component getComponent();
}
