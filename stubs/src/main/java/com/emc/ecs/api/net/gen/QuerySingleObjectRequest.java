// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class QuerySingleObjectRequest implements Serializable {

    private Long systemID;
    private ObjectKey key;

    public QuerySingleObjectRequest setSystemID(Long systemID) {
        this.systemID = systemID;
        return this;
    }

    public ObjectKey getKey() {
        return key;
    }

    public QuerySingleObjectRequest setKey(ObjectKey key) {
        this.key = key;
        return this;
    }
}
