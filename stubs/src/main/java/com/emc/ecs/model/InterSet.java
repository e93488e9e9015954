// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.model;

import java.util.Collection;
import java.util.Collections;

/**
 * The objects of one type in a data model, read-only.
 */
public class InterSet<T> {

    private final Collection<T> values;

    public InterSet(Collection<T> values) {
        this.values = Collections.unmodifiableCollection(values);
    }

    public Collection<T> values() {
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
