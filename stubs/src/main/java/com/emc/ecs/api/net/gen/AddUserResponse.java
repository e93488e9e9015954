// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

public class AddUserResponse extends Response {

    private Long id;
    private String defaultPassword;

    public Long getId() {
        return id;
    }

    public AddUserResponse setId(Long id) {
        this.id = id;
        return this;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    public AddUserResponse setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
        return this;
    }
}
