// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TgtConInfo implements Serializable {

    private Long peerTgtId;
    private List<TgtConStatus> conStatusList = new ArrayList<>();

    public Long getPeerTgtId() {
        return peerTgtId;
    }

    public TgtConInfo setPeerTgtId(Long peerTgtId) {
        this.peerTgtId = peerTgtId;
        return this;
    }

    public List<TgtConStatus> getConStatusList() {
        return conStatusList;
    }

    public TgtConInfo setConStatusList(List<TgtConStatus> conStatusList) {
        this.conStatusList = conStatusList;
        return this;
    }
}
