/*
 * Wraps one DataComponent given at construction and returns it, typed as DataComponent, from
 * getComponent.
 */
package app.base;

import component.ComponentBase;

public class DataComponentHolder extends ComponentBase {
  private final DataComponent component;

  public DataComponentHolder(DataComponent component) {
    this.component = component;
  }

  @Override
  public DataComponent getComponent() {
    return this.component;
  }
}
