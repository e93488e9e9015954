// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class UpdateConfRequest implements Serializable {

    private EcsType ecsType;
    private String key;
    private boolean restart;
    private String value;

    public UpdateConfRequest(EcsType ecsType, String key, boolean restart) {
        this.ecsType = ecsType;
        this.key = key;
        this.restart = restart;
    }

    public EcsType getEcsType() {
        return ecsType;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public UpdateConfRequest setValue(String value) {
        this.value = value;
        return this;
    }
}
