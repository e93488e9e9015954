// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QuerySdsFailuresResponse extends Response {

    private List<SdsDisconnectionInfo> sdsDisconnInfoList = new ArrayList<>();

    public List<SdsDisconnectionInfo> getSdsDisconnInfoList() {
        return sdsDisconnInfoList;
    }

    public QuerySdsFailuresResponse setSdsDisconnInfoList(List<SdsDisconnectionInfo> sdsDisconnInfoList) {
        this.sdsDisconnInfoList = sdsDisconnInfoList;
        return this;
    }
}
