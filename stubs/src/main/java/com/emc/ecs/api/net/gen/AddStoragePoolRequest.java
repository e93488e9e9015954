// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.Handle;

import java.io.Serializable;

public class AddStoragePoolRequest implements Serializable {

    private Handle protectionDomain;
    private String name;
    private Boolean useRmcache;

    public AddStoragePoolRequest(Handle protectionDomain, String name, Boolean useRmcache) {
        this.protectionDomain = protectionDomain;
        this.name = name;
        this.useRmcache = useRmcache;
    }

    public Handle getProtectionDomain() {
        return protectionDomain;
    }

    public String getName() {
        return name;
    }

    public Boolean getUseRmcache() {
        return useRmcache;
    }
}
