// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class SPKey implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public SPKey setId(Long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public SPKey setName(String name) {
        this.name = name;
        return this;
    }
}
