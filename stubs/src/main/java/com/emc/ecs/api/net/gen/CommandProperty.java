// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class CommandProperty implements Serializable {

    private String key;
    private String value;

    public CommandProperty() {
    }

    public CommandProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public CommandProperty setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public CommandProperty setValue(String value) {
        this.value = value;
        return this;
    }
}
