// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class UserKey implements Serializable {

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public UserKey setUserId(Long userId) {
        this.userId = userId;
        return this;
    }
}
