// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryDeviceErrorsResponse extends Response {

    private List<Long> devIdsList = new ArrayList<>();

    public List<Long> getDevIdsList() {
        return devIdsList;
    }

    public QueryDeviceErrorsResponse setDevIdsList(List<Long> devIdsList) {
        this.devIdsList = devIdsList;
        return this;
    }
}
