// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class QueryFdNetworkRequest implements Serializable {

    private FDKey fdKey;

    public FDKey getFdKey() {
        return fdKey;
    }

    public QueryFdNetworkRequest setFdKey(FDKey fdKey) {
        this.fdKey = fdKey;
        return this;
    }
}
