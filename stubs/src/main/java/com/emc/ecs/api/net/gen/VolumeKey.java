// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class VolumeKey implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }

    public VolumeKey setId(Long id) {
        this.id = id;
        return this;
    }
}
