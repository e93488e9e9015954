// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class AddProtectionDomainRequest implements Serializable {

    private String name;

    public AddProtectionDomainRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
