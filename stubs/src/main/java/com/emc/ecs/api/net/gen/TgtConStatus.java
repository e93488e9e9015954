// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class TgtConStatus implements Serializable {

    private String hostname;
    private boolean isConnected;
    private int connectedCount;

    public String getHostname() {
        return hostname;
    }

    public TgtConStatus setHostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    public TgtConStatus setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
        return this;
    }

    public int getConnectedCount() {
        return connectedCount;
    }

    public TgtConStatus setConnectedCount(int connectedCount) {
        this.connectedCount = connectedCount;
        return this;
    }
}
