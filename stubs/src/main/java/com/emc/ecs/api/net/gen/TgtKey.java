// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class TgtKey implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }

    public TgtKey setId(Long id) {
        this.id = id;
        return this;
    }
}
