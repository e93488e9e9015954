// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddVoterRequest implements Serializable {

    private List<String> ipsList = new ArrayList<>();
    private int actorPort;
    private boolean tieBreaker;

    public AddVoterRequest(List<String> ips, int actorPort, boolean tieBreaker) {
        this.ipsList = ips;
        this.actorPort = actorPort;
        this.tieBreaker = tieBreaker;
    }

    public List<String> getIpsList() {
        return ipsList;
    }

    public int getActorPort() {
        return actorPort;
    }

    public boolean getTieBreaker() {
        return tieBreaker;
    }
}
