// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.model.matrix;

import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.PropertyValue;

/**
 * The property values of one object, as of the last poll.
 */
public interface IMatrixRow {

    /** The value, or null when the last poll brought none. */
    PropertyValue get(Property property);
}
