// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.Handle;

import java.io.Serializable;

public class AddFaultSetRequest implements Serializable {

    private Handle protectionDomain;
    private String name;

    public AddFaultSetRequest(Handle protectionDomain, String name) {
        this.protectionDomain = protectionDomain;
        this.name = name;
    }

    public Handle getProtectionDomain() {
        return protectionDomain;
    }

    public String getName() {
        return name;
    }
}
