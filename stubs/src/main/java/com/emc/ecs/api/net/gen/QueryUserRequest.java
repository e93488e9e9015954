// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class QueryUserRequest implements Serializable {

    private UserKey userKey;

    public UserKey getUserKey() {
        return userKey;
    }

    public QueryUserRequest setUserKey(UserKey userKey) {
        this.userKey = userKey;
        return this;
    }
}
