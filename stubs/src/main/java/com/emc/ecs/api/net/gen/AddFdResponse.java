// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

public class AddFdResponse extends Response {

    private Long id;

    public Long getId() {
        return id;
    }

    public AddFdResponse setId(Long id) {
        this.id = id;
        return this;
    }
}
