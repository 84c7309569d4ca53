/*
 * Marker interface: a Component type that adds no members of its own.
 */
package app.base;

import component.Component;

public interface DataComponent extends Component {

}
