// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class CommandProperty implements Serializable {

    private String key;
    private String value;

    public CommandProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
