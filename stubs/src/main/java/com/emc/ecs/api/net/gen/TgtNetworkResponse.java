// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TgtNetworkResponse implements Serializable {

    private Long tgtId;
    private List<TgtConInfo> conInfoList = new ArrayList<>();

    public Long getTgtId() {
        return tgtId;
    }

    public TgtNetworkResponse setTgtId(Long tgtId) {
        this.tgtId = tgtId;
        return this;
    }

    public List<TgtConInfo> getConInfoList() {
        return conInfoList;
    }

    public TgtNetworkResponse setConInfoList(List<TgtConInfo> conInfoList) {
        this.conInfoList = conInfoList;
        return this;
    }
}
