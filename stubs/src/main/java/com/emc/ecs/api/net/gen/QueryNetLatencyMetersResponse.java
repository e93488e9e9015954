// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryNetLatencyMetersResponse extends Response {

    private List<NetBwc> netBwcArrList = new ArrayList<>();

    public List<NetBwc> getNetBwcArrList() {
        return netBwcArrList;
    }

    public QueryNetLatencyMetersResponse setNetBwcArrList(List<NetBwc> netBwcArrList) {
        this.netBwcArrList = netBwcArrList;
        return this;
    }
}
