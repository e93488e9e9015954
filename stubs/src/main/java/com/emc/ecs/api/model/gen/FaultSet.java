// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

public class FaultSet extends HandledObject {

    private String name;
    private Long protectionDomainId;

    @Override
    protected ObjectType objectType() {
        return ObjectType.FAULT_SET_TYPE;
    }

    public FaultSet setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public FaultSet setName(String name) {
        this.name = name;
        return this;
    }

    public Long getProtectionDomainId() {
        return protectionDomainId;
    }

    public FaultSet setProtectionDomainId(Long protectionDomainId) {
        this.protectionDomainId = protectionDomainId;
        return this;
    }
}
