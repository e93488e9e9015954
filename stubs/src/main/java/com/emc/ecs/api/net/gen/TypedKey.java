// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class TypedKey implements Serializable {

    private ObjectType objType;
    private Long id;

    public ObjectType getObjType() {
        return objType;
    }

    public TypedKey setObjType(ObjectType objType) {
        this.objType = objType;
        return this;
    }

    public Long getId() {
        return id;
    }

    public TypedKey setId(Long id) {
        this.id = id;
        return this;
    }
}
