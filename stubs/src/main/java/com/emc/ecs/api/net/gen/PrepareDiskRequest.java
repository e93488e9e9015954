// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class PrepareDiskRequest implements Serializable {

    private String devicePath;

    public PrepareDiskRequest(String devicePath) {
        this.devicePath = devicePath;
    }

    public String getDevicePath() {
        return devicePath;
    }
}
