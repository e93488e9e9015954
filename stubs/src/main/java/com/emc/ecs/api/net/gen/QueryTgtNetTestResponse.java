// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryTgtNetTestResponse extends Response {

    private List<NetTest> netTestArrList = new ArrayList<>();

    public List<NetTest> getNetTestArrList() {
        return netTestArrList;
    }

    public QueryTgtNetTestResponse setNetTestArrList(List<NetTest> netTestArrList) {
        this.netTestArrList = netTestArrList;
        return this;
    }
}
