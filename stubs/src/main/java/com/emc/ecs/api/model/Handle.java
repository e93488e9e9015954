// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model;

import com.emc.ecs.api.net.gen.ObjectType;

import java.io.Serializable;

public class Handle implements Serializable {

    private final ObjectType type;
    private final long id;

    public Handle(ObjectType type, long id) {
        this.type = type;
        this.id = id;
    }

    public ObjectType getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Handle)) {
            return false;
        }
        Handle other = (Handle) o;
        return type == other.type && id == other.id;
    }

    @Override
    public int hashCode() {
        return 31 * (type == null ? 0 : type.hashCode()) + Long.hashCode(id);
    }

    @Override
    public String toString() {
        return type + "::" + Long.toHexString(id);
    }
}
