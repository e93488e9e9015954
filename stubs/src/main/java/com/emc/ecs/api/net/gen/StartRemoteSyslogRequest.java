// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class StartRemoteSyslogRequest implements Serializable {

    private String ip;
    private Integer port;
    private Integer facility;

    public StartRemoteSyslogRequest(String ip, Integer port, Integer facility) {
        this.ip = ip;
        this.port = port;
        this.facility = facility;
    }

    public String getIp() {
        return ip;
    }
}
