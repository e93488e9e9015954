// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class QueryNetLatencyMetersRequest implements Serializable {

    private TgtKey tgtKey;

    public TgtKey getTgtKey() {
        return tgtKey;
    }

    public QueryNetLatencyMetersRequest setTgtKey(TgtKey tgtKey) {
        this.tgtKey = tgtKey;
        return this;
    }
}
