// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class TgtDevInfo implements Serializable {

    private SPKey spKey;
    private String devicePath;
    private String name;

    public TgtDevInfo(SPKey spKey, String devicePath) {
        this.spKey = spKey;
        this.devicePath = devicePath;
    }

    public SPKey getSpKey() {
        return spKey;
    }

    public String getDevicePath() {
        return devicePath;
    }

    public String getName() {
        return name;
    }

    public TgtDevInfo setName(String name) {
        this.name = name;
        return this;
    }
}
