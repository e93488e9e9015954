// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.Handle;

import java.io.Serializable;

public class AddFaultSetRequest implements Serializable {

    private Handle protectionDomain;
    private String name;

    public AddFaultSetRequest() {
    }

    public AddFaultSetRequest(Handle protectionDomain, String name) {
        this.protectionDomain = protectionDomain;
        this.name = name;
    }

    public Handle getProtectionDomain() {
        return protectionDomain;
    }

    public AddFaultSetRequest setProtectionDomain(Handle protectionDomain) {
        this.protectionDomain = protectionDomain;
        return this;
    }

    public String getName() {
        return name;
    }

    public AddFaultSetRequest setName(String name) {
        this.name = name;
        return this;
    }
}
