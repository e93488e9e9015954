// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddSecondaryMdmRequest implements Serializable {

    private List<String> ipsList = new ArrayList<>();
    private int actorPort;

    public AddSecondaryMdmRequest(List<String> ips, int actorPort) {
        this.ipsList = ips;
        this.actorPort = actorPort;
    }

    public List<String> getIpsList() {
        return ipsList;
    }

    public int getActorPort() {
        return actorPort;
    }
}
