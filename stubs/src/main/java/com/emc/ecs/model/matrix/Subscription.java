// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.model.matrix;

import com.emc.ecs.api.model.Handle;
import com.emc.ecs.api.net.gen.Property;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Properties of one object that each poll should query.
 */
public class Subscription {

    private final Handle handle;
    private final Set<Property> properties;

    public Subscription(Handle handle, Collection<Property> properties) {
        this.handle = handle;
        this.properties = Collections.unmodifiableSet(new LinkedHashSet<>(properties));
    }

    public Handle getHandle() {
        return handle;
    }

    public Set<Property> getProperties() {
        return properties;
    }
}
