// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryMultipleObjectsResponse extends Response {

    private List<QuerySingleObjectResponse> objectsList = new ArrayList<>();

    public List<QuerySingleObjectResponse> getObjectsList() {
        return objectsList;
    }

    public int getObjectsCount() {
        return objectsList.size();
    }

    public QueryMultipleObjectsResponse setObjectsList(List<QuerySingleObjectResponse> objectsList) {
        this.objectsList = objectsList;
        return this;
    }
}
