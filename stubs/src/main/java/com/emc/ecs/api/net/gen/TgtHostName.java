// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.SdsIpRole;

import java.io.Serializable;

public class TgtHostName implements Serializable {

    private String ip;
    private SdsIpRole role;

    public TgtHostName(String ip, SdsIpRole role) {
        this.ip = ip;
        this.role = role;
    }

    public String getIp() {
        return ip;
    }

    public SdsIpRole getRole() {
        return role;
    }
}
