// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class SdsDisconnectionInfo implements Serializable {

    private Long sdsId;
    private boolean isConnected;

    public Long getSdsId() {
        return sdsId;
    }

    public SdsDisconnectionInfo setSdsId(Long sdsId) {
        this.sdsId = sdsId;
        return this;
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    public SdsDisconnectionInfo setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
        return this;
    }
}
