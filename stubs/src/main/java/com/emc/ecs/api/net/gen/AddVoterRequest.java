// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddVoterRequest implements Serializable {

    private List<String> ipsList = new ArrayList<>();
    private int actorPort;
    private boolean tieBreaker;

    public AddVoterRequest() {
    }

    public AddVoterRequest(List<String> ips, int actorPort, boolean tieBreaker) {
        this.ipsList = ips;
        this.actorPort = actorPort;
        this.tieBreaker = tieBreaker;
    }

    public List<String> getIpsList() {
        return ipsList;
    }

    public AddVoterRequest setIpsList(List<String> ipsList) {
        this.ipsList = ipsList;
        return this;
    }

    public int getActorPort() {
        return actorPort;
    }

    public AddVoterRequest setActorPort(int actorPort) {
        this.actorPort = actorPort;
        return this;
    }

    public boolean getTieBreaker() {
        return tieBreaker;
    }

    public AddVoterRequest setTieBreaker(boolean tieBreaker) {
        this.tieBreaker = tieBreaker;
        return this;
    }
}
