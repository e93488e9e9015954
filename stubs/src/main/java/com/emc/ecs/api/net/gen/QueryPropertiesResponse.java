// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryPropertiesResponse extends Response {

    private List<PropertiesSetResponse> propSetRspsList = new ArrayList<>();

    public List<PropertiesSetResponse> getPropSetRspsList() {
        return propSetRspsList;
    }

    public QueryPropertiesResponse setPropSetRspsList(List<PropertiesSetResponse> propSetRspsList) {
        this.propSetRspsList = propSetRspsList;
        return this;
    }
}
