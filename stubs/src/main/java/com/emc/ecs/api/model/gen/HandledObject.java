// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.model.Handle;
import com.emc.ecs.api.model.Handled;
import com.emc.ecs.api.net.gen.ObjectType;

import java.io.Serializable;

// Common base of the objects that have a handle: equal when type and id are equal.
public abstract class HandledObject implements Handled, Serializable {

    protected long id;

    protected abstract ObjectType objectType();

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Handle getHandle() {
        return new Handle(objectType(), id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HandledObject && getHandle().equals(((HandledObject) o).getHandle());
    }

    @Override
    public int hashCode() {
        return getHandle().hashCode();
    }
}
