// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryMultipleObjectsRequest implements Serializable {

    private Long systemID;
    private List<QuerySingleObjectRequest> requestsList = new ArrayList<>();

    public QueryMultipleObjectsRequest setSystemID(Long systemID) {
        this.systemID = systemID;
        return this;
    }

    public List<QuerySingleObjectRequest> getRequestsList() {
        return requestsList;
    }

    public QueryMultipleObjectsRequest setRequestsList(List<QuerySingleObjectRequest> requestsList) {
        this.requestsList = requestsList;
        return this;
    }
}
