// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class InstalledComponent implements Serializable {

    private String type;
    private String version;

    public String getType() {
        return type;
    }

    public InstalledComponent setType(String type) {
        this.type = type;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public InstalledComponent setVersion(String version) {
        this.version = version;
        return this;
    }
}
