// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryPropertiesRequest implements Serializable {

    private Long systemID;
    private List<PropertiesSetRequest> propSetReqsList = new ArrayList<>();

    public QueryPropertiesRequest setSystemID(Long systemID) {
        this.systemID = systemID;
        return this;
    }

    public List<PropertiesSetRequest> getPropSetReqsList() {
        return propSetReqsList;
    }

    public QueryPropertiesRequest setPropSetReqsList(List<PropertiesSetRequest> propSetReqsList) {
        this.propSetReqsList = propSetReqsList;
        return this;
    }
}
