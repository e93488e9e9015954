// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.User;
import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryUsersResponse extends Response {

    private List<User> userDataList = new ArrayList<>();

    public List<User> getUserDataList() {
        return userDataList;
    }

    public QueryUsersResponse setUserDataList(List<User> userDataList) {
        this.userDataList = userDataList;
        return this;
    }
}
