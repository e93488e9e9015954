// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryFdNetworkResponse extends Response {

    private List<TgtNetworkResponse> networkResponseList = new ArrayList<>();

    public List<TgtNetworkResponse> getNetworkResponseList() {
        return networkResponseList;
    }

    public QueryFdNetworkResponse setNetworkResponseList(List<TgtNetworkResponse> networkResponseList) {
        this.networkResponseList = networkResponseList;
        return this;
    }
}
