// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.UserRole;

import java.io.Serializable;

public class AddUserRequest implements Serializable {

    private String name;
    private UserRole role;

    public AddUserRequest(String name, UserRole role) {
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public UserRole getRole() {
        return role;
    }
}
