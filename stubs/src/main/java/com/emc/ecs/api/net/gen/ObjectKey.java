// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class ObjectKey implements Serializable {

    private ObjectType objectType;
    private Long id;
    private String name;
    private ObjectKey parentKey;

    public ObjectType getObjectType() {
        return objectType;
    }

    public ObjectKey setObjectType(ObjectType objectType) {
        this.objectType = objectType;
        return this;
    }

    public Long getId() {
        return id;
    }

    public ObjectKey setId(Long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ObjectKey setName(String name) {
        this.name = name;
        return this;
    }

    public ObjectKey getParentKey() {
        return parentKey;
    }

    public ObjectKey setParentKey(ObjectKey parentKey) {
        this.parentKey = parentKey;
        return this;
    }
}
