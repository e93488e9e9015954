// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import java.io.Serializable;

public class SdsIp implements Serializable {

    private String ip;
    private SdsIpRole role;

    public String getIp() {
        return ip;
    }

    public SdsIp setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public SdsIpRole getRole() {
        return role;
    }

    public SdsIp setRole(SdsIpRole role) {
        this.role = role;
        return this;
    }
}
