// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.User;
import com.emc.ecs.api.net.Response;

public class QueryUserResponse extends Response {

    private User userData;

    public User getUserData() {
        return userData;
    }

    public QueryUserResponse setUserData(User userData) {
        this.userData = userData;
        return this;
    }
}
