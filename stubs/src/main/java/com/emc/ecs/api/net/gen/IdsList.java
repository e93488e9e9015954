// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IdsList implements Serializable {

    private List<Long> objIdsList = new ArrayList<>();

    public List<Long> getObjIdsList() {
        return objIdsList;
    }

    public int getObjIdsCount() {
        return objIdsList.size();
    }

    public IdsList setObjIdsList(List<Long> objIdsList) {
        this.objIdsList = objIdsList;
        return this;
    }
}
